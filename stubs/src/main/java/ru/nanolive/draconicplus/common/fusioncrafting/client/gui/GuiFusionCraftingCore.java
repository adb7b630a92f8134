// Stand-in for the host mod's fusion crafting GUI. It draws its screen and has no mouseClicked of its own.
package ru.nanolive.draconicplus.common.fusioncrafting.client.gui;

import codechicken.lib.gui.GuiDraw;

import net.minecraft.client.gui.inventory.GuiContainer;

public class GuiFusionCraftingCore extends GuiContainer {
    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        super.func_73863_a(mouseX, mouseY, partialTicks);
        GuiDraw.drawStringC("Fusion Crafting", field_147003_i + 88, field_147009_r + 6, 0x00FFFF);
    }
}
