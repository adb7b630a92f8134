// Stand-in for Minecraft's ScaledResolution, with the automatic GUI scale.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class ScaledResolution {
    private final int scaledWidth;
    private final int scaledHeight;

    public ScaledResolution(Minecraft mc, int width, int height) {
        // Unlike Minecraft, this ignores mc's guiScale setting and rounds the scaled size down,
        // not up.
        int scaleFactor = 1;
        while (width / (scaleFactor + 1) >= 320 && height / (scaleFactor + 1) >= 240) scaleFactor++;
        scaledWidth = width / scaleFactor;
        scaledHeight = height / scaleFactor;
    }

    public int func_78326_a() {
        return scaledWidth;
    }

    public int func_78328_b() {
        return scaledHeight;
    }
}
