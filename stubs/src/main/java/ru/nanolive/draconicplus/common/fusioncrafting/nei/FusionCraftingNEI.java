// Stand-in for the host mod's NEI fusion handler: draws the energy cost label under its translation key.
package ru.nanolive.draconicplus.common.fusioncrafting.nei;

import codechicken.lib.gui.GuiDraw;

public class FusionCraftingNEI {
    public void drawExtras(int recipe) {
        String label = "info.energyCost.txt";
        GuiDraw.drawStringC(label + ": " + 1000000 + " RF", 83, 130, 0x404040);
    }
}
