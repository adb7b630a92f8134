// Stand-in for Minecraft's in-game HUD; the frames it rendered are counted.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class GuiIngame {
    protected final Minecraft field_73839_d;
    public int renderedFrames;

    public GuiIngame(Minecraft mc) {
        field_73839_d = mc;
    }

    public void func_73830_a(float partialTicks, boolean hasScreen, int mouseX, int mouseY) {
        renderedFrames++;
    }
}
