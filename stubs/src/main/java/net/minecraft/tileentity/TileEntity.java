// Stand-in for Minecraft's TileEntity: the NBT hooks and the dirty mark.
package net.minecraft.tileentity;

import net.minecraft.nbt.NBTTagCompound;

public class TileEntity {
    public void func_145839_a(NBTTagCompound tag) {
    }

    public void func_145841_b(NBTTagCompound tag) {
    }

    public void func_70296_d() {
    }
}
