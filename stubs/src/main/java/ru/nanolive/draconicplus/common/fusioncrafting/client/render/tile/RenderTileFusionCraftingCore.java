// Stand-in for the host mod's FusionCraftingCore tile renderer: draws the display list that ClientProxy compiled.
package ru.nanolive.draconicplus.common.fusioncrafting.client.render.tile;

import net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer;
import net.minecraft.tileentity.TileEntity;

import org.lwjgl.opengl.GL11;

import ru.nanolive.draconicplus.proxy.ClientProxy;

public class RenderTileFusionCraftingCore extends TileEntitySpecialRenderer {
    @Override
    public void func_147500_a(TileEntity tile, double x, double y, double z, float partialTicks) {
        GL11.glPushMatrix();
        GL11.glCallList(ClientProxy.coreList);
        GL11.glPopMatrix();
    }
}
