// Stand-in for the host mod's fusion crafting core tile: its slots.
package ru.nanolive.draconicplus.common.fusioncrafting.tiles;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;

public class TileFusionCraftingCore extends TileEntity implements IInventory {
    private final ItemStack[] slots = new ItemStack[2];

    public int func_70302_i_() {
        return slots.length;
    }

    public ItemStack func_70301_a(int slot) {
        return slots[slot];
    }

    public void func_70299_a(int slot, ItemStack stack) {
        slots[slot] = stack;
    }
}
