// Stand-in for Minecraft's GuiContainer (with GuiScreen's part folded in): placement of the GUI and the
// clicks it handled.
package net.minecraft.client.gui.inventory;

import net.minecraft.client.Minecraft;

public abstract class GuiContainer {
    public Minecraft field_146297_k;
    public int field_146294_l;
    public int field_146295_m;
    protected int field_146999_f = 176;
    protected int field_147000_g = 166;
    protected int field_147003_i;
    protected int field_147009_r;
    public int clicksHandled;

    public void func_146280_a(Minecraft mc, int width, int height) {
        field_146297_k = mc;
        field_146294_l = width;
        field_146295_m = height;
        func_73866_w_();
    }

    public void func_73866_w_() {
        field_147003_i = (field_146294_l - field_146999_f) / 2;
        field_147009_r = (field_146295_m - field_147000_g) / 2;
    }

    /**
     * Draws nothing; Minecraft's draws background, slots and items.
     */
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
    }

    /**
     * Only counts; Minecraft's also handles buttons and slot clicks.
     */
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
        clicksHandled++;
    }
}
