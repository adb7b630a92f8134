// Stand-in for the host mod's fusion crafting core block.
package ru.nanolive.draconicplus.common.fusioncrafting.blocks;

import ru.nanolive.draconicplus.common.blocks.BlockDP;

public class FusionCraftingCore extends BlockDP {
}
