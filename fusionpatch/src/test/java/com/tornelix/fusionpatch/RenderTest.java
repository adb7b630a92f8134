/*
 * Tests the render patches inside the launched game. It covers a constructible CCRenderState,
 * RenderUtils.doRender undoing its GL changes and isolating item renderers even when they throw,
 * direct model drawing once ClientProxy registers rendering, GuiHelper's gradient state, and each
 * render transformer returning unrelated or unreadable classes unchanged. The tests read GL11 back
 * for its enable flags, current colour, matrix and attribute stack depths, called display lists
 * and the enabled set at each draw.
 */
package com.tornelix.fusionpatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import codechicken.lib.render.CCRenderState;
import cpw.mods.fml.client.registry.ClientRegistry;

import net.minecraft.entity.item.EntityItem;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.launchwrapper.IClassTransformer;
import net.minecraft.launchwrapper.Launch;
import net.minecraft.world.World;
import net.minecraftforge.client.IItemRenderer;
import net.minecraftforge.client.MinecraftForgeClient;
import net.minecraftforge.client.model.AdvancedModelLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lwjgl.opengl.GL11;

import ru.nanolive.draconicplus.common.blocks.DraconicBlocks;
import ru.nanolive.draconicplus.common.fusioncrafting.client.gui.GuiHelper;
import ru.nanolive.draconicplus.common.fusioncrafting.client.render.tile.RenderUtils;
import ru.nanolive.draconicplus.common.fusioncrafting.tiles.TileCraftingInjector;
import ru.nanolive.draconicplus.common.fusioncrafting.tiles.TileFusionCraftingCore;
import ru.nanolive.draconicplus.proxy.ClientProxy;

@RunWith(InGame.class)
public class RenderTest {
    private static final String CORE_MODEL = "draconicplus:models/blocks/fusion_crafting_core.obj";
    private static final String INJECTOR_MODEL = "draconicplus:models/blocks/crafting_injector.obj";

    /**
     * getConstructor finds only public constructors. This passes only when the loaded class's
     * no-argument constructor has become public.
     */
    @Test
    public void j3CCRenderStateCanBeConstructed() throws Exception {
        assertTrue(CCRenderState.class.getConstructor().newInstance() instanceof CCRenderState);
    }

    /**
     * Registers the renderer for a brand-new Item and returns a one-item stack of it, so doRender
     * reaches that renderer.
     */
    private static ItemStack dropped(IItemRenderer renderer) {
        Item item = new Item();
        MinecraftForgeClient.registerItemRenderer(item, renderer);
        return new ItemStack(item, 1, 0);
    }

    /**
     * Wraps the stack in an item entity at the origin of a fresh world, then renders it at 0,0,0
     * with zero yaw and partial tick.
     */
    private static void doRender(ItemStack stack) {
        RenderUtils.doRender(new EntityItem(new World(), 0, 0, 0, stack), 0, 0, 0, 0.0F, 0.0F, (byte) 1);
    }

    /**
     * Blend starts off. Afterwards the colour must be opaque white 1,1,1,1 and blend off again, so
     * whatever doRender set for its own drawing is undone.
     */
    @Test
    public void j4DoRenderLeavesColourWhiteAndBlendingOff() {
        GL11.glDisable(GL11.GL_BLEND);
        // No item renderer: what doRender's own body tinted and enabled is what is reset.
        doRender(new ItemStack(new Item(), 1, 0));
        assertArrayEquals(new float[]{1.0F, 1.0F, 1.0F, 1.0F}, GL11.currentColor(), 0.0F);
        assertFalse(GL11.glIsEnabled(GL11.GL_BLEND));
    }

    /**
     * The renderer records the stack depths it sees, leaks lighting and a green colour, then
     * throws. Depths one deeper inside show a matrix push and an attribute push around the item.
     * The same exception object must still reach the caller, with both depths back afterwards, so
     * the pops run on the failure path too.
     */
    @Test
    public void j5ItemRenderingIsStateIsolatedAlsoWhenTheRendererThrows() {
        final RuntimeException thrown = new RuntimeException("renderer failed");
        final int[] depthsInside = new int[2];
        int matrixDepth = GL11.matrixDepth(), attribDepth = GL11.attribDepth();
        // Lighting is switched on first, so finding it off afterwards is doRender's own doing, not
        // a default.
        GL11.glEnable(GL11.GL_LIGHTING);
        ItemStack leaky = dropped(new IItemRenderer() {
            public void renderItem(ItemRenderType type, ItemStack item, Object... data) {
                depthsInside[0] = GL11.matrixDepth();
                depthsInside[1] = GL11.attribDepth();
                GL11.glEnable(GL11.GL_LIGHTING);
                GL11.glColor4f(0.0F, 1.0F, 0.0F, 1.0F);
                throw thrown;
            }
        });
        try {
            doRender(leaky);
            fail("the item renderer's exception did not reach the caller");
        } catch (RuntimeException e) {
            assertSame(thrown, e);
        }
        assertEquals(Arrays.asList(matrixDepth + 1, attribDepth + 1), Arrays.asList(depthsInside[0], depthsInside[1]));
        assertEquals(Arrays.asList(matrixDepth, attribDepth), Arrays.asList(GL11.matrixDepth(), GL11.attribDepth()));
        // doRender turned lighting off before the item; the renderer's state is gone.
        assertFalse(GL11.glIsEnabled(GL11.GL_LIGHTING));
        // The expected colour is not the renderer's 0,1,0,1, so the colour in effect before the
        // item came back with the attribute pop.
        assertArrayEquals(new float[]{0.6F, 0.6F, 1.0F, 0.8F}, GL11.currentColor(), 0.0F);
    }

    /**
     * Fresh renderers for the core tile and the injector item draw no model before registration.
     * Afterwards, the registered tile renderers and item renderers draw the core and injector
     * models in that order, once each. No display list is called in the second half.
     */
    @Test
    public void j11ModelsAreDrawnDirectlyOnlyOnceRegisterRenderingHasRun() {
        TileFusionCraftingCore core = new TileFusionCraftingCore();
        ItemStack coreItem = new ItemStack(Item.func_150898_a(DraconicBlocks.fusionCraftingCore), 1, 0);
        ItemStack injectorItem = new ItemStack(Item.func_150898_a(DraconicBlocks.craftingInjector), 1, 0);
        // Before registration the patched renderers reach unloaded models and draw nothing.
        new ru.nanolive.draconicplus.common.fusioncrafting.client.render.tile.RenderTileFusionCraftingCore()
                .func_147500_a(core, 0, 0, 0, 0.0F);
        new ru.nanolive.draconicplus.common.fusioncrafting.client.render.tile.RenderItemCraftingInjector()
                .renderItem(IItemRenderer.ItemRenderType.INVENTORY, injectorItem);
        assertEquals(Collections.emptyList(), AdvancedModelLoader.drawn);

        int listsCalled = GL11.calledLists.size();
        new ClientProxy().registerRendering();
        // These lookups return what registerRendering bound, not newly built renderers.
        ClientRegistry.renderers.get(TileFusionCraftingCore.class).func_147500_a(core, 0, 0, 0, 0.0F);
        ClientRegistry.renderers.get(TileCraftingInjector.class).func_147500_a(new TileCraftingInjector(), 0, 0, 0, 0.0F);
        for (ItemStack stack : new ItemStack[]{coreItem, injectorItem}) {
            MinecraftForgeClient.getItemRenderer(stack, IItemRenderer.ItemRenderType.INVENTORY)
                    .renderItem(IItemRenderer.ItemRenderType.INVENTORY, stack);
        }
        assertEquals(Arrays.asList(CORE_MODEL, INJECTOR_MODEL, CORE_MODEL, INJECTOR_MODEL), AdvancedModelLoader.drawn);
        assertEquals(listsCalled, GL11.calledLists.size());
    }

    /**
     * Texture starts on, blend off and alpha test on. The last draw's enabled set must have
     * texture off, blend on and alpha test off, and afterwards all three flags must be back as
     * they were.
     */
    @Test
    public void j12GradientDrawsWithTextureOffBlendOnAlphaTestOffAndRestoresAfter() {
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glEnable(GL11.GL_ALPHA_TEST);
        GuiHelper.drawGradientRect(0, 0, 10, 10, 0xFF000000, 0xFFFFFFFF, 1.0F, 0.0D);
        HashSet<Integer> inside = new HashSet<Integer>(GL11.draws.get(GL11.draws.size() - 1));
        assertEquals(Arrays.asList(false, true, false), Arrays.asList(inside.contains(GL11.GL_TEXTURE_2D),
                inside.contains(GL11.GL_BLEND), inside.contains(GL11.GL_ALPHA_TEST)));
        assertEquals(Arrays.asList(true, false, true), Arrays.asList(GL11.glIsEnabled(GL11.GL_TEXTURE_2D),
                GL11.glIsEnabled(GL11.GL_BLEND), GL11.glIsEnabled(GL11.GL_ALPHA_TEST)));
    }

    /**
     * Each transformer gets the bytes of a class that lacks its target, passed under the target's
     * name, and must give back equal bytes. assertArrayEquals allows a rewritten but identical
     * copy there. For the unparsable array, assertSame demands the input object itself.
     */
    @Test
    public void renderTransformersLeaveClassesWithoutTheirTargetsAsTheyAreAndUnparsableBytesAsGiven() throws Exception {
        // Each transformer, the class it patches, and a class that lacks what it patches there.
        Object[][] cases = {
                {new CCRenderStateTransformer(), "codechicken.lib.render.CCRenderState", ItemStack.class},
                {new RenderUtilsTransformer(), "ru.nanolive.draconicplus.common.fusioncrafting.client.render.tile.RenderUtils", GuiHelper.class},
                {new RenderStateGuardTransformer(), "ru.nanolive.draconicplus.common.fusioncrafting.client.render.tile.RenderUtils", GuiHelper.class},
                {new DirectModelTransformer(), "ru.nanolive.draconicplus.proxy.ClientProxy", GuiHelper.class},
                {new GuiStateTransformer(), "ru.nanolive.draconicplus.common.fusioncrafting.client.gui.GuiHelper", ClientProxy.class},
        };
        byte[] unparsable = {(byte) 0xCA, (byte) 0xFE, (byte) 0xBA, (byte) 0xBE, 0, 0, 0, 52, 0, 9, 1, 0x7F, 0x7F, 0};
        for (Object[] c : cases) {
            IClassTransformer transformer = (IClassTransformer) c[0];
            String target = (String) c[1];
            byte[] lacking = Launch.classLoader.getClassBytes(((Class<?>) c[2]).getName());
            // The transformer's simple name is the assertion message, so a failure shows which
            // case broke.
            assertArrayEquals(transformer.getClass().getSimpleName(), lacking, transformer.transform(target, target, lacking));
            assertSame(transformer.getClass().getSimpleName(), unparsable, transformer.transform(target, target, unparsable));
        }
    }
}
