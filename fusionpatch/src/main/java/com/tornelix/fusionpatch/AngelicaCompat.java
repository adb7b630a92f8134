/*
 * Loads the fusion core and crafting injector OBJ models once and binds their tile and item
 * renderers. It keeps the models in static fields so renderCore and renderInjector can draw them
 * directly. DirectModelTransformer makes the client proxy's registerRendering call the
 * registerRendering here. It also rewrites glCallList calls in the four renderer classes into
 * calls to renderCore or renderInjector. So registerRendering has to run before those renderers
 * draw.
 */
package com.tornelix.fusionpatch;

import cpw.mods.fml.client.registry.ClientRegistry;

import net.minecraft.item.Item;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.MinecraftForgeClient;
import net.minecraftforge.client.model.AdvancedModelLoader;
import net.minecraftforge.client.model.IModelCustom;

import ru.nanolive.draconicplus.common.blocks.DraconicBlocks;
import ru.nanolive.draconicplus.common.fusioncrafting.client.render.tile.RenderItemCraftingInjector;
import ru.nanolive.draconicplus.common.fusioncrafting.client.render.tile.RenderItemFusionCraftingCore;
import ru.nanolive.draconicplus.common.fusioncrafting.client.render.tile.RenderTileCraftingInjector;
import ru.nanolive.draconicplus.common.fusioncrafting.client.render.tile.RenderTileFusionCraftingCore;
import ru.nanolive.draconicplus.common.fusioncrafting.tiles.TileCraftingInjector;
import ru.nanolive.draconicplus.common.fusioncrafting.tiles.TileFusionCraftingCore;

public final class AngelicaCompat
{
    /**
     * Both fields stay null until registerRendering runs, and the render methods treat null as
     * nothing to draw.
     */
    private static IModelCustom coreModel;
    private static IModelCustom injectorModel;

    private AngelicaCompat()
    {
    }

    /**
     * Each call loads both models again and binds new renderer instances. Each model is stored
     * before its renderers are bound.
     */
    public static void registerRendering()
    {
        coreModel = AdvancedModelLoader.loadModel(new ResourceLocation("draconicplus", "models/blocks/fusion_crafting_core.obj"));
        ClientRegistry.bindTileEntitySpecialRenderer(TileFusionCraftingCore.class, new RenderTileFusionCraftingCore());
        MinecraftForgeClient.registerItemRenderer(Item.func_150898_a(DraconicBlocks.fusionCraftingCore), new RenderItemFusionCraftingCore());

        injectorModel = AdvancedModelLoader.loadModel(new ResourceLocation("draconicplus", "models/blocks/crafting_injector.obj"));
        ClientRegistry.bindTileEntitySpecialRenderer(TileCraftingInjector.class, new RenderTileCraftingInjector());
        MinecraftForgeClient.registerItemRenderer(Item.func_150898_a(DraconicBlocks.craftingInjector), new RenderItemCraftingInjector());

        System.out.println("[DraconicMinus-FusionPatch] Direct OBJ rendering enabled for Fusion Core and Injectors.");
    }

    public static void renderCore()
    {
        // A draw that comes before registerRendering is skipped without throwing.
        if (coreModel != null)
        {
            coreModel.renderAll();
        }
    }

    public static void renderInjector()
    {
        if (injectorModel != null)
        {
            injectorModel.renderAll();
        }
    }
}
