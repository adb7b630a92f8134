// Stand-in for the host mod's FusionCraftingCore item renderer: draws the display list that ClientProxy compiled.
package ru.nanolive.draconicplus.common.fusioncrafting.client.render.tile;

import net.minecraft.item.ItemStack;
import net.minecraftforge.client.IItemRenderer;

import org.lwjgl.opengl.GL11;

import ru.nanolive.draconicplus.proxy.ClientProxy;

public class RenderItemFusionCraftingCore implements IItemRenderer {
    public void renderItem(ItemRenderType type, ItemStack item, Object... data) {
        GL11.glPushMatrix();
        GL11.glCallList(ClientProxy.coreList);
        GL11.glPopMatrix();
    }
}
