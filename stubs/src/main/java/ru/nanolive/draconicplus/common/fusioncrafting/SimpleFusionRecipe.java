// Stand-in for the host mod's fusion recipe: the catalyst is compared with ItemStack.func_77969_a, and each
// ingredient with OreDictHelper.areStacksEqual.
package ru.nanolive.draconicplus.common.fusioncrafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.minecraft.item.ItemStack;

public class SimpleFusionRecipe {
    protected ItemStack result;
    protected ItemStack catalyst;
    protected List<Object> ingredients;

    public SimpleFusionRecipe(ItemStack result, ItemStack catalyst, Object... ingredients) {
        this.result = result;
        this.catalyst = catalyst;
        this.ingredients = new ArrayList<Object>(Arrays.asList(ingredients));
    }

    public boolean matches(List<ItemStack> input, ItemStack catalyst) {
        if (catalyst == null || !this.catalyst.func_77969_a(catalyst) || input.size() != ingredients.size()) {
            return false;
        }
        List<Object> required = new ArrayList<Object>(ingredients);
        for (ItemStack stack : input) {
            boolean found = false;
            for (Iterator<Object> it = required.iterator(); it.hasNext(); ) {
                if (OreDictHelper.areStacksEqual(it.next(), stack)) {
                    it.remove();
                    found = true;
                    break;
                }
            }
            if (!found) return false;
        }
        return true;
    }

    public ItemStack getRecipeOutput() {
        return result;
    }
}
