// Stand-in for the host mod's ingredient comparison: a recipe ItemStack equals a stack of the same item and damage.
package ru.nanolive.draconicplus.common.fusioncrafting;

import net.minecraft.item.ItemStack;

public class OreDictHelper {
    public static boolean areStacksEqual(Object recipeItem, ItemStack stack) {
        return recipeItem instanceof ItemStack && ((ItemStack) recipeItem).func_77969_a(stack);
    }
}
