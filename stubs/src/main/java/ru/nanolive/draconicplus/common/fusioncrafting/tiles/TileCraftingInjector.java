// Stand-in for the host mod's crafting injector tile: one slot, kept in NBT. It declares the mode field that
// the coremod's tile patch would otherwise add, as the coremod was compiled against such a declaration.
package ru.nanolive.draconicplus.common.fusioncrafting.tiles;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;

public class TileCraftingInjector extends TileEntity implements IInventory {
    public boolean fusionPatchSingleItem;
    private ItemStack item;

    public int func_70302_i_() {
        return 1;
    }

    public ItemStack func_70301_a(int slot) {
        return item;
    }

    public void func_70299_a(int slot, ItemStack stack) {
        item = stack;
    }

    @Override
    public void func_145839_a(NBTTagCompound tag) {
        super.func_145839_a(tag);
        item = tag.func_74764_b("Item") ? ItemStack.func_77949_a(tag.func_74775_l("Item")) : null;
    }

    @Override
    public void func_145841_b(NBTTagCompound tag) {
        super.func_145841_b(tag);
        if (item != null) tag.func_74782_a("Item", item.func_77955_b(new NBTTagCompound()));
    }
}
