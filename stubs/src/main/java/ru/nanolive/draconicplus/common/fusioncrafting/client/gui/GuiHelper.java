// Stand-in for the host mod's GUI helper: draws a vertical gradient as one quad.
package ru.nanolive.draconicplus.common.fusioncrafting.client.gui;

import org.lwjgl.opengl.GL11;

public class GuiHelper {
    public static void drawGradientRect(int left, int top, int right, int bottom, int colour1, int colour2,
            float fade, double zLevel) {
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glColor4f((colour1 >> 16 & 255) / 255F, (colour1 >> 8 & 255) / 255F, (colour1 & 255) / 255F,
                (colour1 >>> 24) / 255F * fade);
        GL11.glVertex3d(right, top, zLevel);
        GL11.glVertex3d(left, top, zLevel);
        GL11.glColor4f((colour2 >> 16 & 255) / 255F, (colour2 >> 8 & 255) / 255F, (colour2 & 255) / 255F,
                (colour2 >>> 24) / 255F * fade);
        GL11.glVertex3d(left, bottom, zLevel);
        GL11.glVertex3d(right, bottom, zLevel);
        GL11.glEnd();
    }
}
