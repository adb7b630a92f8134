// Stand-in for the host mod's block base: breaking it removes its tile entity, as Minecraft's BlockContainer does.
package ru.nanolive.draconicplus.common.blocks;

import net.minecraft.block.Block;
import net.minecraft.world.World;

public class BlockDP extends Block {
    @Override
    public void func_149749_a(World world, int x, int y, int z, Block block, int meta) {
        super.func_149749_a(world, x, y, z, block, meta);
        world.func_147475_p(x, y, z);
    }
}
