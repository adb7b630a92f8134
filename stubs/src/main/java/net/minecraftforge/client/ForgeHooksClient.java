// Stand-in for Forge's ForgeHooksClient: hands a dropped item to the item renderer registered for it.
package net.minecraftforge.client;

import java.util.Random;

import net.minecraft.client.renderer.RenderBlocks;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.item.ItemStack;

public class ForgeHooksClient {
    /** True when a registered renderer drew the item. */
    public static boolean renderEntityItem(EntityItem entity, ItemStack item, float bobing, float rotation,
            Random random, TextureManager engine, RenderBlocks renderBlocks, int count) {
        IItemRenderer customRenderer = MinecraftForgeClient.getItemRenderer(item, IItemRenderer.ItemRenderType.ENTITY);
        if (customRenderer == null) return false;
        customRenderer.renderItem(IItemRenderer.ItemRenderType.ENTITY, item, renderBlocks, entity);
        return true;
    }
}
