/*
 * Reflective helpers for a fusion crafting GUI that draw a "Recipes" label and open the NEI recipe
 * view. Both public methods first call isInside, which reads two int fields from the GUI object
 * and tests the mouse against a fixed rectangle. Lookup failures are swallowed, except that a
 * failed click is logged.
 */
package com.tornelix.fusionpatch;

import java.lang.reflect.Field;

public final class RecipeButtonHelper {
    private RecipeButtonHelper() {
    }

    private static boolean isInside(Object gui, int mouseX, int mouseY) {
        try {
            int guiLeft = getIntField(gui, "field_147003_i");
            int guiTop = getIntField(gui, "field_147009_r");
            // The region spans offsets 81 to 98 horizontally and 43 to 68 vertically; with
            // field_147003_i at 100, mouseX 181 is inside and 199 is outside.
            return mouseX >= guiLeft + 81 && mouseX < guiLeft + 99 && mouseY >= guiTop + 43 && mouseY < guiTop + 69;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static void drawRecipesHover(Object gui, int mouseX, int mouseY) {
        if (!isInside(gui, mouseX, mouseY)) return;
        try {
            // Loaded through the GUI's class loader without running static initialisers; the text
            // is drawn 10 pixels above the mouse in colour 0xFFFFFF.
            Class<?> guiDraw = Class.forName("codechicken.lib.gui.GuiDraw", false, gui.getClass().getClassLoader());
            guiDraw.getMethod("drawStringC", String.class, int.class, int.class, int.class)
                    .invoke(null, "Recipes", mouseX, mouseY - 10, 0xFFFFFF);
        } catch (Throwable ignored) {
        }
    }

    public static void handleRecipesClick(Object gui, int mouseX, int mouseY, int mouseButton) {
        // Only button 0 inside the region opens the view; every other button is ignored.
        if (mouseButton != 0 || !isInside(gui, mouseX, mouseY)) return;
        try {
            Class<?> recipeGui = Class.forName("codechicken.nei.recipe.GuiCraftingRecipe", false, gui.getClass().getClassLoader());
            // invoke receives the id and the empty array as its two arguments, which fills the
            // method's String and Object[] parameters.
            recipeGui.getMethod("openRecipeGui", String.class, Object[].class)
                    .invoke(null, "fusioncrafting", new Object[0]);
        } catch (Throwable throwable) {
            System.err.println("[DraconicMinus-FusionPatch] Could not open Fusion Crafting NEI recipes.");
            throwable.printStackTrace();
        }
    }

    /**
     * Walks from the runtime class up through its superclasses until a class declares the field.
     * setAccessible allows private or protected fields to be read. NoSuchFieldException is thrown
     * once the walk runs past the top of the hierarchy.
     */
    private static int getIntField(Object obj, String fieldName) throws Exception {
        Class<?> type = obj.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.getInt(obj);
            } catch (NoSuchFieldException ignored) {
                type = type.getSuperclass();
            }
        }
        throw new NoSuchFieldException(fieldName);
    }
}
