// Stand-in for Minecraft's Item: a registry of items by id, and the item form of each block.
package net.minecraft.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.block.Block;

public class Item {
    private static final List<Item> itemRegistry = new ArrayList<Item>();
    private static final Map<Block, Item> blockItems = new HashMap<Block, Item>();

    public Item() {
        itemRegistry.add(this);
    }

    public static int func_150891_b(Item item) {
        return itemRegistry.indexOf(item);
    }

    public static Item func_150899_d(int id) {
        return id >= 0 && id < itemRegistry.size() ? itemRegistry.get(id) : null;
    }

    public static Item func_150898_a(Block block) {
        Item item = blockItems.get(block);
        // Made on first request here; Minecraft's only looks up the block's registered item.
        if (item == null) {
            item = new Item();
            blockItems.put(block, item);
        }
        return item;
    }
}
