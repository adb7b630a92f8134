// Stand-in for the host mod's crafting injector block. Its own activation does nothing; the coremod replaces it.
package ru.nanolive.draconicplus.common.fusioncrafting.blocks;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

import ru.nanolive.draconicplus.common.blocks.BlockDP;

public class CraftingInjector extends BlockDP {
    @Override
    public boolean func_149727_a(World world, int x, int y, int z, EntityPlayer player, int side,
            float hitX, float hitY, float hitZ) {
        System.out.println("[host] crafting injector activated without the coremod");
        return false;
    }
}
