/*
 * Tests the patched crafting injector and fusion core inside the launched game. It covers
 * right-click inserting, giving back and mode toggling, saving the mode to NBT, drops when the
 * blocks break, the on-screen mode label, the Draconic Evolution HUD lines, and two of the
 * bytecode transformers behind these. JUnit builds a new instance for each test, so every test
 * gets its own world, player and injector tile from the fields and constructor. Only the block
 * looked up in INJECTOR is shared between tests.
 */
package com.tornelix.fusionpatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.brandon3055.draconicevolution.common.utils.IHudDisplayBlock;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiIngame;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.entity.Entity;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.launchwrapper.Launch;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.world.World;
import net.minecraftforge.client.GuiIngameForge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Opcodes;

import ru.nanolive.draconicplus.common.blocks.DraconicBlocks;
import ru.nanolive.draconicplus.common.fusioncrafting.tiles.TileCraftingInjector;
import ru.nanolive.draconicplus.common.fusioncrafting.tiles.TileFusionCraftingCore;

@RunWith(InGame.class)
public class InjectorTest {
    /**
     * Looked up once. Every call on it passes the world and position explicitly, so a test's own
     * world and tile decide what it acts on.
     */
    private static final Block INJECTOR = DraconicBlocks.craftingInjector;
    private final Item gem = new Item();
    private final World world = new World();
    private final EntityPlayer player = new EntityPlayer(world);
    private final TileCraftingInjector injector = new TileCraftingInjector();

    /**
     * Puts the injector tile at 1,2,3, the position that click and the break test use. The player
     * goes to 7,8,9, so a drop at the player can be told apart from one at the block centre
     * 1.5,2.5,3.5.
     */
    public InjectorTest() {
        world.func_147455_a(1, 2, 3, injector);
        player.field_70165_t = 7;
        player.field_70163_u = 8;
        player.field_70161_v = 9;
    }

    /**
     * Right-clicks the injector at 1,2,3 from side 1 with a mid-block hit point. Every test
     * expects the activation hook to report true, even on a client world or when nothing moves.
     */
    private boolean click() {
        return INJECTOR.func_149727_a(world, 1, 2, 3, player, 1, 0.5F, 0.5F, 0.5F);
    }

    /**
     * Puts a new stack into inventory slot 0, the held slot here, and returns it. Tests can then
     * check by identity that this same object moved rather than a copy.
     */
    private ItemStack hold(int count) {
        ItemStack stack = new ItemStack(gem, count, 0);
        player.field_71071_by.func_70299_a(0, stack);
        return stack;
    }

    /**
     * Four clicks are traced here. With 16 held in stack mode, the whole stack object moves into
     * slot 0 and the hand empties. A sneaking click flips the mode without moving items. A click
     * with an empty hand gives the same stack back. A click holding 16 in single mode moves
     * exactly one, leaving 15 in the hand and 1 inside.
     */
    @Test
    public void j6RightClickInsertsByModeGivesBackAndSneakingTogglesTheMode() {
        ItemStack held = hold(16);
        assertTrue(click());
        assertSame(held, injector.func_70301_a(0));
        assertNull(player.func_70694_bm());

        // Sneaking is switched off again straight after, so the later clicks are plain clicks.
        player.func_70095_a(true);
        assertTrue(click());
        player.func_70095_a(false);
        assertTrue(injector.fusionPatchSingleItem);
        assertSame(held, injector.func_70301_a(0));

        assertTrue(click());
        assertSame(held, player.func_70694_bm());
        assertNull(injector.func_70301_a(0));

        // The hand now holds the stack of 16 that the previous click gave back.
        assertTrue(click());
        assertEquals(15, player.func_70694_bm().field_77994_a);
        assertEquals(1, injector.func_70301_a(0).field_77994_a);
    }

    /**
     * Writes through func_145841_b and reads into a fresh tile through func_145839_a under the key
     * DM_SingleItem. The second round reuses the same tag and the same reloaded tile, so a written
     * false must overwrite the earlier true and reading must clear the flag.
     */
    @Test
    public void j6ModeSurvivesNbtWriteAndReadUnderDmSingleItem() {
        injector.fusionPatchSingleItem = true;
        NBTTagCompound tag = new NBTTagCompound();
        injector.func_145841_b(tag);
        assertTrue(tag.func_74767_n("DM_SingleItem"));
        TileCraftingInjector reloaded = new TileCraftingInjector();
        reloaded.func_145839_a(tag);
        assertTrue(reloaded.fusionPatchSingleItem);

        injector.fusionPatchSingleItem = false;
        injector.func_145841_b(tag);
        reloaded.func_145839_a(tag);
        assertFalse(reloaded.fusionPatchSingleItem);
    }

    @Test
    public void j6ClientWorldChangesNothing() {
        // With field_72995_K set, the world is client side. The click still reports handled, but
        // the stack stays in the hand and the slot stays empty, so the move happens only on the
        // server.
        world.field_72995_K = true;
        ItemStack held = hold(16);
        assertTrue(click());
        assertSame(held, player.func_70694_bm());
        assertNull(injector.func_70301_a(0));
    }

    /**
     * With 3 already inside and 16 in hand, one click ejects the inner stack as an item entity at
     * the player's 7,8,9 rather than at the block. It also empties the slot and leaves the held 16
     * in the hand instead of inserting them.
     */
    @Test
    public void j6OccupiedInjectorWithAFullHandDropsItsItemAtThePlayerAndInsertsNothing() {
        ItemStack inside = new ItemStack(gem, 3, 0);
        injector.func_70299_a(0, inside);
        ItemStack held = hold(16);
        assertTrue(click());
        assertNull(injector.func_70301_a(0));
        assertSame(held, player.func_70694_bm());
        EntityItem dropped = (EntityItem) world.field_72996_f.get(0);
        assertSame(inside, dropped.func_92059_d());
        assertEquals(Arrays.asList(7.0, 8.0, 9.0), Arrays.asList(dropped.field_70165_t, dropped.field_70163_u, dropped.field_70161_v));
    }

    /**
     * In single mode with a count of 1, the hand must end up null rather than holding a stack of
     * size 0.
     */
    @Test
    public void j6SingleModeWithOneItemHeldEmptiesTheHand() {
        injector.fusionPatchSingleItem = true;
        hold(1);
        assertTrue(click());
        assertNull(player.func_70694_bm());
        assertEquals(1, injector.func_70301_a(0).field_77994_a);
    }

    /**
     * Runs GameplayTransformer.tile on the fusion core's class bytes as read from the classpath, a
     * class without the mode field. The added boolean fusionPatchSingleItem, descriptor Z, must be
     * the only public field of the result.
     */
    @Test
    public void tileTransformAddsTheFieldWhenTheClassLacksIt() throws Exception {
        byte[] lacking = Launch.classLoader.getClassBytes(TileFusionCraftingCore.class.getName());
        final List<String> fields = new ArrayList<String>();
        new ClassReader(new GameplayTransformer().tile(lacking)).accept(new ClassVisitor(Opcodes.ASM5) {
            @Override
            public FieldVisitor visitField(int access, String name, String desc, String signature, Object value) {
                // Only public fields are collected, so the core's non-public fields stay out of
                // the comparison.
                if ((access & Opcodes.ACC_PUBLIC) != 0) fields.add(name + ":" + desc);
                return null;
            }
        }, 0);
        assertEquals(Collections.singletonList("fusionPatchSingleItem:Z"), fields);
    }

    /**
     * Breaking the injector at 1,2,3 and then the core at 4,5,6 must each remove the tile, empty
     * the slot and spawn one item entity at the block centre, each coordinate plus 0.5. Exactly
     * two entities in total shows that no stack is dropped twice.
     */
    @Test
    public void j7BreakingDropsEachStackOnceAtTheBlockCentreAndStillRunsTheParentBreak() {
        ItemStack inside = new ItemStack(gem, 3, 0);
        injector.func_70299_a(0, inside);
        INJECTOR.func_149749_a(world, 1, 2, 3, INJECTOR, 0);
        // A null tile here is the test's sign that the parent break hook still ran after the drop.
        assertNull(world.func_147438_o(1, 2, 3));
        assertNull(injector.func_70301_a(0));

        TileFusionCraftingCore core = new TileFusionCraftingCore();
        ItemStack catalyst = new ItemStack(gem, 1, 0);
        // The catalyst sits in slot 1, so the drop must reach past slot 0.
        core.func_70299_a(1, catalyst);
        world.func_147455_a(4, 5, 6, core);
        DraconicBlocks.fusionCraftingCore.func_149749_a(world, 4, 5, 6, DraconicBlocks.fusionCraftingCore, 0);
        assertNull(world.func_147438_o(4, 5, 6));
        assertNull(core.func_70301_a(1));

        assertEquals(2, world.field_72996_f.size());
        Entity first = world.field_72996_f.get(0), second = world.field_72996_f.get(1);
        assertSame(inside, ((EntityItem) first).func_92059_d());
        assertEquals(Arrays.asList(1.5, 2.5, 3.5), Arrays.asList(first.field_70165_t, first.field_70163_u, first.field_70161_v));
        assertSame(catalyst, ((EntityItem) second).func_92059_d());
        assertEquals(Arrays.asList(4.5, 5.5, 6.5), Arrays.asList(second.field_70165_t, second.field_70163_u, second.field_70161_v));
    }

    /**
     * Builds a client at 854x480 whose crosshair result of the given type points at 1,2,3, where
     * the tile sits in a fresh client world. The Minecraft constructor also makes this the
     * instance that func_71410_x returns.
     */
    private Minecraft clientLookingAt(TileCraftingInjector tile, MovingObjectPosition.MovingObjectType type) {
        Minecraft mc = new Minecraft(854, 480);
        mc.field_71441_e = new WorldClient();
        mc.field_71441_e.func_147455_a(1, 2, 3, tile);
        mc.field_71439_g = new EntityClientPlayerMP(mc.field_71441_e);
        mc.field_71466_p = new FontRenderer();
        mc.field_71476_x = new MovingObjectPosition(type, 1, 2, 3);
        return mc;
    }

    @Test
    public void j8OverlayDrawsTheModeAtTheLowerRightAfterEitherHudRenders() {
        // 854x480 scales by 2 to 427x240; the label goes 8 in from the right edge and 30 up.
        Minecraft mc = clientLookingAt(injector, MovingObjectPosition.MovingObjectType.BLOCK);
        GuiIngame vanilla = new GuiIngame(mc);
        vanilla.func_73830_a(0.0F, false, 0, 0);
        // One rendered frame shows the vanilla HUD body still ran alongside the label.
        assertEquals(1, vanilla.renderedFrames);
        // The font counts 6 px a character, so "Stack" is 30 wide: 427 - 8 - 30 = 389, and 240 -
        // 30 = 210.
        assertEquals(Collections.singletonList("Stack @ 389,210"), mc.field_71466_p.drawn);

        injector.fusionPatchSingleItem = true;
        // Clearing the font's record keeps the Forge frame's output apart from the vanilla one.
        mc.field_71466_p.drawn.clear();
        new GuiIngameForge(mc).renderGameOverlay(0.0F, false, 0, 0);
        // "Single Item" has 11 characters, so 66 wide, giving 427 - 8 - 66 = 353 with y still 210.
        assertEquals(Collections.singletonList("Single Item @ 353,210"), mc.field_71466_p.drawn);
    }

    /**
     * First a MISS over the injector, then a BLOCK hit on a fusion core tile at the same spot.
     * Neither draws anything, so the label needs both a block hit and an injector tile there.
     */
    @Test
    public void j8NoOverlayWhenTheCrosshairIsNotOnAnInjector() {
        Minecraft mc = clientLookingAt(injector, MovingObjectPosition.MovingObjectType.MISS);
        new GuiIngameForge(mc).renderGameOverlay(0.0F, false, 0, 0);
        mc.field_71441_e.func_147455_a(1, 2, 3, new TileFusionCraftingCore());
        mc.field_71476_x.field_72313_a = MovingObjectPosition.MovingObjectType.BLOCK;
        new GuiIngameForge(mc).renderGameOverlay(0.0F, false, 0, 0);
        assertEquals(Collections.emptyList(), mc.field_71466_p.drawn);
    }

    @Test
    public void j10InjectorIsAHudBlockThatShowsItsMode() {
        assertTrue(INJECTOR instanceof IHudDisplayBlock);
        IHudDisplayBlock hud = (IHudDisplayBlock) INJECTOR;
        assertEquals(Collections.singletonList("\u00a76Stack mode"), hud.getDisplayData(world, 1, 2, 3));
        injector.fusionPatchSingleItem = true;
        assertEquals(Collections.singletonList("\u00a76Single item mode"), hud.getDisplayData(world, 1, 2, 3));
        assertEquals(Collections.emptyList(), hud.getDisplayData(world, 9, 9, 9));
    }

    /**
     * Loads HudInterfaceTransformer through a separate loader whose parent is null and which hides
     * the com/brandon3055/ resources. The context loader is switched to it as well. Transform is
     * called by reflection because that copy of the class is not the one this test can cast to.
     * Given bytes, it must return the very same array, and the finally restores the context loader
     * for later tests.
     */
    @Test
    public void hudTransformLeavesTheClassUntouchedWhenNoHudInterfaceExists() throws Exception {
        // The game without Draconic Evolution: a loader that has every class but its HUD interface.
        URLClassLoader withoutHud = new URLClassLoader(Launch.classLoader.getURLs(), null) {
            @Override
            public URL getResource(String name) {
                // Only resources under com/brandon3055/ are hidden. Everything else stays
                // reachable through the same URLs.
                return name.startsWith("com/brandon3055/") ? null : super.getResource(name);
            }
        };
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(withoutHud);
        try {
            Object transformer = withoutHud.loadClass(HudInterfaceTransformer.class.getName()).newInstance();
            Method transform = transformer.getClass().getMethod("transform", String.class, String.class, byte[].class);
            String name = "ru.nanolive.draconicplus.common.fusioncrafting.blocks.CraftingInjector";
            byte[] bytes = Launch.classLoader.getClassBytes(name);
            assertSame(bytes, transform.invoke(transformer, name, name, bytes));
        } finally {
            Thread.currentThread().setContextClassLoader(context);
        }
    }
}
