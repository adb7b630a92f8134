// Stand-in for the host mod's client proxy: compiles a display list for the core and the injector and binds
// their renderers.
package ru.nanolive.draconicplus.proxy;

import cpw.mods.fml.client.registry.ClientRegistry;

import net.minecraft.item.Item;
import net.minecraftforge.client.MinecraftForgeClient;

import org.lwjgl.opengl.GL11;

import ru.nanolive.draconicplus.common.blocks.DraconicBlocks;
import ru.nanolive.draconicplus.common.fusioncrafting.client.render.tile.RenderItemCraftingInjector;
import ru.nanolive.draconicplus.common.fusioncrafting.client.render.tile.RenderItemFusionCraftingCore;
import ru.nanolive.draconicplus.common.fusioncrafting.client.render.tile.RenderTileCraftingInjector;
import ru.nanolive.draconicplus.common.fusioncrafting.client.render.tile.RenderTileFusionCraftingCore;
import ru.nanolive.draconicplus.common.fusioncrafting.tiles.TileCraftingInjector;
import ru.nanolive.draconicplus.common.fusioncrafting.tiles.TileFusionCraftingCore;

public class ClientProxy {
    public static int coreList;
    public static int injectorList;

    public void registerRendering() {
        coreList = GL11.glGenLists(1);
        injectorList = GL11.glGenLists(1);
        ClientRegistry.bindTileEntitySpecialRenderer(TileFusionCraftingCore.class, new RenderTileFusionCraftingCore());
        MinecraftForgeClient.registerItemRenderer(Item.func_150898_a(DraconicBlocks.fusionCraftingCore), new RenderItemFusionCraftingCore());
        ClientRegistry.bindTileEntitySpecialRenderer(TileCraftingInjector.class, new RenderTileCraftingInjector());
        MinecraftForgeClient.registerItemRenderer(Item.func_150898_a(DraconicBlocks.craftingInjector), new RenderItemCraftingInjector());
    }
}
