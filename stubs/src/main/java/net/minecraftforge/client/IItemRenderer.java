// Stand-in for Forge's IItemRenderer: a custom item renderer.
package net.minecraftforge.client;

import net.minecraft.item.ItemStack;

public interface IItemRenderer {
    enum ItemRenderType { ENTITY, INVENTORY }

    void renderItem(ItemRenderType type, ItemStack item, Object... data);
}
