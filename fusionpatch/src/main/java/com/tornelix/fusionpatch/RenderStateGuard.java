/*
 * Saves OpenGL attribute and matrix state around ForgeHooksClient.renderEntityItem and restores it
 * even if the call throws. Calls in RenderUtils.doRender are redirected to this method by
 * RenderStateGuardTransformer, so its name and parameter types must match the hook's descriptor
 * exactly.
 */
package com.tornelix.fusionpatch;

import java.util.Random;

import net.minecraft.client.renderer.RenderBlocks;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.item.ItemStack;
import net.minecraftforge.client.ForgeHooksClient;

import org.lwjgl.opengl.GL11;

/** RenderUtils.doRender 路径上的渲染状态隔离。 */
public final class RenderStateGuard {
    private RenderStateGuard() {
    }

    public static boolean renderEntityItem(EntityItem entityitem, ItemStack item, float bobTimer,
            float rotation, Random random, TextureManager engine, RenderBlocks renderBlocks, int flag) {
        GL11.glPushAttrib(0xFFFF);
        GL11.glPushMatrix();
        try {
            return ForgeHooksClient.renderEntityItem(entityitem, item, bobTimer, rotation, random, engine,
                    renderBlocks, flag);
        } finally {
            // The pops run in the reverse order of the pushes, so each stack is restored to its
            // own saved entry.
            GL11.glPopMatrix();
            GL11.glPopAttrib();
        }
    }
}
