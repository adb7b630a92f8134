// Stand-in for Minecraft's client: the fields that the HUD overlay reads.
package net.minecraft.client;

import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.util.MovingObjectPosition;

public class Minecraft {
    private static Minecraft field_71432_P;
    public int field_71443_c;
    public int field_71440_d;
    public WorldClient field_71441_e;
    public EntityClientPlayerMP field_71439_g;
    public MovingObjectPosition field_71476_x;
    public FontRenderer field_71466_p;

    /**
     * Takes only the display size, unlike Minecraft's constructor, which also needs session,
     * directories and proxy.
     */
    public Minecraft(int displayWidth, int displayHeight) {
        field_71443_c = displayWidth;
        field_71440_d = displayHeight;
        field_71432_P = this;
    }

    public static Minecraft func_71410_x() {
        return field_71432_P;
    }
}
