// Stand-in for the host mod's item render helper: tints, blends, turns lighting off and hands the item to Forge,
// leaving that state behind.
package ru.nanolive.draconicplus.common.fusioncrafting.client.render.tile;

import java.util.Random;

import net.minecraft.entity.item.EntityItem;
import net.minecraftforge.client.ForgeHooksClient;

import org.lwjgl.opengl.GL11;

public class RenderUtils {
    private static final Random random = new Random();

    public static void doRender(EntityItem entity, double x, double y, double z, float yaw, float partialTicks,
            byte count) {
        GL11.glColor4f(0.6F, 0.6F, 1.0F, 0.8F);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glDisable(GL11.GL_LIGHTING);
        ForgeHooksClient.renderEntityItem(entity, entity.func_92059_d(), 0.0F, yaw, random, null, null, count);
    }
}
