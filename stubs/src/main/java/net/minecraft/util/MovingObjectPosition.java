// Stand-in for Minecraft's MovingObjectPosition: what the crosshair is on.
package net.minecraft.util;

public class MovingObjectPosition {
    public enum MovingObjectType { MISS, BLOCK, ENTITY }

    public MovingObjectType field_72313_a;
    public int field_72311_b;
    public int field_72312_c;
    public int field_72309_d;

    /**
     * Minecraft's also takes side hit and hit vector.
     */
    public MovingObjectPosition(MovingObjectType type, int x, int y, int z) {
        field_72313_a = type;
        field_72311_b = x;
        field_72312_c = y;
        field_72309_d = z;
    }
}
