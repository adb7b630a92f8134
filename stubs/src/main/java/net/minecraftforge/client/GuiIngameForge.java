// Stand-in for Forge's GuiIngameForge: the in-game HUD that Forge draws instead of Minecraft's.
package net.minecraftforge.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiIngame;

public class GuiIngameForge extends GuiIngame {
    public GuiIngameForge(Minecraft mc) {
        super(mc);
    }

    public void renderGameOverlay(float partialTicks, boolean hasScreen, int mouseX, int mouseY) {
        renderedFrames++;
    }
}
