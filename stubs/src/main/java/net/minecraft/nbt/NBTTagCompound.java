// Stand-in for Minecraft's NBTTagCompound: named values; booleans are kept as bytes, as Minecraft does.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class NBTTagCompound extends NBTBase {
    /**
     * Holds plain boxed Java values; Minecraft wraps each value in an NBTBase tag object.
     */
    private final Map<String, Object> tagMap = new HashMap<String, Object>();

    public boolean func_74764_b(String key) {
        return tagMap.containsKey(key);
    }

    public void func_74782_a(String key, NBTBase value) {
        tagMap.put(key, value);
    }

    public NBTTagCompound func_74775_l(String key) {
        Object value = tagMap.get(key);
        return value instanceof NBTTagCompound ? (NBTTagCompound) value : new NBTTagCompound();
    }

    public void func_74774_a(String key, byte value) {
        tagMap.put(key, value);
    }

    public byte func_74771_c(String key) {
        Object value = tagMap.get(key);
        return value instanceof Number ? ((Number) value).byteValue() : 0;
    }

    public void func_74777_a(String key, short value) {
        tagMap.put(key, value);
    }

    public short func_74765_d(String key) {
        Object value = tagMap.get(key);
        return value instanceof Number ? ((Number) value).shortValue() : 0;
    }

    public void func_74757_a(String key, boolean value) {
        func_74774_a(key, (byte) (value ? 1 : 0));
    }

    public boolean func_74767_n(String key) {
        return func_74771_c(key) != 0;
    }
}
