// Stand-in for the host mod's block registry.
package ru.nanolive.draconicplus.common.blocks;

import net.minecraft.block.Block;

import ru.nanolive.draconicplus.common.fusioncrafting.blocks.CraftingInjector;
import ru.nanolive.draconicplus.common.fusioncrafting.blocks.FusionCraftingCore;

public class DraconicBlocks {
    public static Block craftingInjector = new CraftingInjector();
    public static Block fusionCraftingCore = new FusionCraftingCore();
}
