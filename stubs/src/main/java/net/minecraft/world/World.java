// Stand-in for Minecraft's World: tile entities by position, the entities spawned, and the client flag.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.entity.Entity;
import net.minecraft.tileentity.TileEntity;

public class World {
    public boolean field_72995_K;
    public List<Entity> field_72996_f = new ArrayList<Entity>();
    private final Map<String, TileEntity> tiles = new HashMap<String, TileEntity>();

    public TileEntity func_147438_o(int x, int y, int z) {
        return tiles.get(x + "," + y + "," + z);
    }

    public void func_147455_a(int x, int y, int z, TileEntity tile) {
        tiles.put(x + "," + y + "," + z, tile);
    }

    public void func_147475_p(int x, int y, int z) {
        tiles.remove(x + "," + y + "," + z);
    }

    public boolean func_72838_d(Entity entity) {
        field_72996_f.add(entity);
        // Always true; Minecraft's refuses entities in unloaded chunks.
        return true;
    }

    /**
     * Empty; Minecraft's notifies its world listeners.
     */
    public void func_147471_g(int x, int y, int z) {
    }
}
