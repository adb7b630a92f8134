// Stand-in for Minecraft's NBTBase: any NBT tag.
package net.minecraft.nbt;

public abstract class NBTBase {
}
