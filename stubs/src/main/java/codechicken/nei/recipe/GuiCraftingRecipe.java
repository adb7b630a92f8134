// Stand-in for NEI's GuiCraftingRecipe: remembers each recipe view it is asked to open.
package codechicken.nei.recipe;

import java.util.ArrayList;
import java.util.List;

public class GuiCraftingRecipe {
    public static final List<String> opened = new ArrayList<String>();

    public static boolean openRecipeGui(String outputId, Object... results) {
        opened.add(outputId);
        return true;
    }
}
