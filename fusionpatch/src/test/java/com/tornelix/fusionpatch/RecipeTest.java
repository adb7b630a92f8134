/*
 * Tests the fusion recipe comparison rewrite, the NEI energy line and the fusion core GUI's recipe
 * hot zone inside the launched game. The rewrite is checked on this class's own behindSwitches
 * method. The GUI tests read the static GuiDraw and GuiCraftingRecipe records, so each test that
 * reads them clears them first.
 */
package com.tornelix.fusionpatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import codechicken.lib.gui.GuiDraw;
import codechicken.nei.recipe.GuiCraftingRecipe;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.launchwrapper.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

import ru.nanolive.draconicplus.common.fusioncrafting.OreDictHelper;
import ru.nanolive.draconicplus.common.fusioncrafting.SimpleFusionRecipe;
import ru.nanolive.draconicplus.common.fusioncrafting.client.gui.GuiFusionCraftingCore;
import ru.nanolive.draconicplus.common.fusioncrafting.nei.FusionCraftingNEI;

@RunWith(InGame.class)
public class RecipeTest {
    private static final String RECIPE = "ru.nanolive.draconicplus.common.fusioncrafting.SimpleFusionRecipe";

    /**
     * Read against matches, the catalyst is core at 32767 and the ingredient gem at 32767. Gem 4
     * with catalyst core 5 matches. A core ingredient or a gem catalyst fails, so the item must
     * still agree while any damage is accepted.
     */
    @Test
    public void j2RecipeComparesCatalystAndIngredientsThroughTheMineTweakerMatcher() {
        Item gem = new Item(), core = new Item();
        // The wildcard damage 32767 is refused by the old comparisons and accepted by the matcher.
        SimpleFusionRecipe recipe = new SimpleFusionRecipe(new ItemStack(gem, 1, 1), new ItemStack(core, 1, 32767),
                new ItemStack(gem, 1, 32767));
        assertTrue(recipe.matches(Arrays.asList(new ItemStack(gem, 1, 4)), new ItemStack(core, 1, 5)));
        assertFalse(recipe.matches(Arrays.asList(new ItemStack(core, 1, 4)), new ItemStack(core, 1, 5)));
        assertFalse(recipe.matches(Arrays.asList(new ItemStack(gem, 1, 4)), new ItemStack(gem, 1, 5)));
    }

    /** Comparisons behind a tableswitch and a lookupswitch, at two different paddings. */
    static boolean behindSwitches(int key, ItemStack a, ItemStack b) {
        switch (key) {
            case 0: key = 5; break;
            case 1: key = 7; break;
            case 2: key = 9; break;
        }
        // The first comparison sits between the two switches and the second after both. The
        // rewrite must find calls at both of these offsets.
        boolean same = a.func_77969_a(b);
        switch (key) {
            case 10: key = 1; break;
            case 1000: key = 2; break;
        }
        return same && OreDictHelper.areStacksEqual(a, b) && key > 0;
    }

    /**
     * Collects, in bytecode order across all methods, each call to one of the three comparison
     * names, written as SimpleOwner.method. The owner's package is cut off at its last slash.
     */
    private static List<String> calls(byte[] bytes) {
        final List<String> calls = new ArrayList<String>();
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM5) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] ex) {
                return new MethodVisitor(Opcodes.ASM5) {
                    @Override
                    public void visitMethodInsn(int opcode, String owner, String name, String desc, boolean itf) {
                        if (name.equals("func_77969_a") || name.equals("areStacksEqual") || name.equals("matchesForRemoval")) {
                            calls.add(owner.substring(owner.lastIndexOf('/') + 1) + "." + name);
                        }
                    }
                };
            }
        }, 0);
        return calls;
    }

    @Test
    public void recipeTransformRewritesCallsBehindSwitchesAndLeavesClassesWithoutComparisons() throws Exception {
        // This class's own bytes are passed under the recipe class's name. Before the rewrite, the
        // two comparisons in behindSwitches are the only matching calls. After it, both become
        // FusionCrafting.matchesForRemoval.
        byte[] switches = Launch.classLoader.getClassBytes(RecipeTest.class.getName());
        assertEquals(Arrays.asList("ItemStack.func_77969_a", "OreDictHelper.areStacksEqual"), calls(switches));
        assertEquals(Arrays.asList("FusionCrafting.matchesForRemoval", "FusionCrafting.matchesForRemoval"),
                calls(new Transformer().transform(RECIPE, RECIPE, switches)));

        // GuiDraw has none of the three calls, so the result must be the very same array object.
        byte[] without = Launch.classLoader.getClassBytes(GuiDraw.class.getName());
        assertSame(without, new Transformer().transform(RECIPE, RECIPE, without));
    }

    /**
     * drawExtras for recipe 0 must draw exactly one centred line, with the cost and position
     * shown.
     */
    @Test
    public void j9NeiHandlerShowsEnergyCost() {
        GuiDraw.drawn.clear();
        new FusionCraftingNEI().drawExtras(0);
        assertEquals(Collections.singletonList("Energy Cost: 1000000 RF @ 83,130"), GuiDraw.drawn);
    }

    /**
     * Clears both static records, then sets up the GUI at 480x270: (480 - 176) / 2 = 152 and (270
     * - 166) / 2 = 52.
     */
    private static GuiFusionCraftingCore openGui() {
        GuiDraw.drawn.clear();
        GuiCraftingRecipe.opened.clear();
        GuiFusionCraftingCore gui = new GuiFusionCraftingCore();
        // 480x270 places the 176x166 GUI at left 152, top 52.
        gui.func_146280_a(new Minecraft(480, 270), 480, 270);
        return gui;
    }

    /**
     * The method is looked up on GuiContainer and made accessible. Invoking it still dispatches to
     * any override in the GUI subclass.
     */
    private static void click(GuiContainer gui, int x, int y, int button) throws Exception {
        Method mouseClicked = GuiContainer.class.getDeclaredMethod("func_73864_a", int.class, int.class, int.class);
        mouseClicked.setAccessible(true);
        mouseClicked.invoke(gui, x, y, button);
    }

    /**
     * Hovering at GUI-relative 90,50 draws two centred lines, at 240,58 and 242,92. A left click
     * at the same spot opens NEI's fusioncrafting list, and the click is counted once in
     * clicksHandled.
     */
    @Test
    public void j13HoverDrawsRecipesAboveTheCursorAndALeftClickOpensFusionRecipes() throws Exception {
        GuiFusionCraftingCore gui = openGui();
        gui.func_73863_a(152 + 90, 52 + 50, 0.0F);
        assertEquals(Arrays.asList("Fusion Crafting @ 240,58", "Recipes @ 242,92"), GuiDraw.drawn);
        click(gui, 152 + 90, 52 + 50, 0);
        assertEquals(Collections.singletonList("fusioncrafting"), GuiCraftingRecipe.opened);
        assertEquals(1, gui.clicksHandled);
    }

    /**
     * The hot zone runs from 81,43 to 98,68 inclusive, relative to the GUI's corner: both corners
     * count, and one step past any edge does not. Of seven clicks (two inside, four outside, one
     * right-click inside), only the two left clicks inside open recipes. Only the two hovers
     * inside draw Recipes. clicksHandled of 7 shows every click still reached GuiContainer.
     */
    @Test
    public void hotZoneEdgesAndOtherButtonsWhileEveryClickStillReachesGuiContainer() throws Exception {
        GuiFusionCraftingCore gui = openGui();
        int[][] inside = {{81, 43}, {98, 68}};
        int[][] outside = {{80, 43}, {99, 43}, {81, 42}, {81, 69}};
        for (int[] p : inside) {
            gui.func_73863_a(152 + p[0], 52 + p[1], 0.0F);
            click(gui, 152 + p[0], 52 + p[1], 0);
        }
        for (int[] p : outside) {
            gui.func_73863_a(152 + p[0], 52 + p[1], 0.0F);
            click(gui, 152 + p[0], 52 + p[1], 0);
        }
        click(gui, 152 + 90, 52 + 50, 1);
        assertEquals(Arrays.asList("fusioncrafting", "fusioncrafting"), GuiCraftingRecipe.opened);
        int recipesDrawn = 0;
        for (String drawn : GuiDraw.drawn) if (drawn.startsWith("Recipes")) recipesDrawn++;
        assertEquals(2, recipesDrawn);
        assertEquals(7, gui.clicksHandled);
    }
}
