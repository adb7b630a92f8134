// Stand-in for Draconic Evolution's IHudDisplayBlock: a block that gives lines for the HUD.
package com.brandon3055.draconicevolution.common.utils;

import java.util.List;

import net.minecraft.world.World;

public interface IHudDisplayBlock {
    List<String> getDisplayData(World world, int x, int y, int z);
}
