// Stand-in for the host mod's MineTweaker bridge: its matcher takes the wildcard damage 32767 as any damage.
package ru.nanolive.draconicplus.common.fusioncrafting.minetweaker;

import net.minecraft.item.ItemStack;

import ru.nanolive.draconicplus.common.fusioncrafting.OreDictHelper;

public class FusionCrafting {
    public static boolean matchesForRemoval(Object recipeItem, ItemStack stack) {
        if (recipeItem instanceof ItemStack && stack != null) {
            ItemStack wanted = (ItemStack) recipeItem;
            return wanted.func_77973_b() == stack.func_77973_b()
                    && (wanted.func_77960_j() == 32767 || wanted.func_77960_j() == stack.func_77960_j());
        }
        return OreDictHelper.areStacksEqual(recipeItem, stack);
    }
}
