// Stand-in for Minecraft's Entity: world, position and sneaking.
package net.minecraft.entity;

import net.minecraft.world.World;

public abstract class Entity {
    public World field_70170_p;
    public double field_70165_t;
    public double field_70163_u;
    public double field_70161_v;
    /**
     * Minecraft keeps sneaking in the data watcher.
     */
    private boolean sneaking;

    public Entity(World world) {
        field_70170_p = world;
    }

    public boolean func_70093_af() {
        return sneaking;
    }

    public void func_70095_a(boolean sneaking) {
        this.sneaking = sneaking;
    }
}
