/*
 * Builds HUD text for a block position through reflection. It calls func_147438_o(int, int, int)
 * on the world object and reads the public boolean field fusionPatchSingleItem from the object
 * returned. That field is the one GameplayTransformer adds, and its value picks one of two text
 * lines.
 */
package com.tornelix.fusionpatch;

import java.util.ArrayList;
import java.util.List;

public final class HudDataHelper {
    private HudDataHelper() {
    }

    public static List<String> getDisplayData(Object world, int x, int y, int z) {
        // Sized for one entry, since at most one line is ever added.
        List<String> result = new ArrayList<String>(1);
        try {
            Object tile = world.getClass().getMethod("func_147438_o", int.class, int.class, int.class)
                    .invoke(world, x, y, z);
            // A null object yields the empty list.
            if (tile == null) return result;
            // getField finds public fields only, which matches the public field that
            // GameplayTransformer adds.
            boolean singleItem = tile.getClass().getField("fusionPatchSingleItem").getBoolean(tile);
            result.add(singleItem ? "\u00a76Single item mode" : "\u00a76Stack mode");
        } catch (Throwable ignored) {
        }
        return result;
    }
}
