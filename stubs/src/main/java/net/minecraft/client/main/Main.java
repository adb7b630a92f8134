// Stand-in for Minecraft's client main, started by Launch through the LaunchClassLoader: the example. It plays
// a short session that calls each job of the fusion coremod once, the way the game would, and prints what
// came back.
package net.minecraft.client.main;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import codechicken.lib.gui.GuiDraw;
import codechicken.lib.render.CCRenderState;
import codechicken.nei.recipe.GuiCraftingRecipe;
import com.brandon3055.draconicevolution.common.utils.IHudDisplayBlock;
import cpw.mods.fml.client.registry.ClientRegistry;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.entity.Entity;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.world.World;
import net.minecraftforge.client.GuiIngameForge;
import net.minecraftforge.client.IItemRenderer;
import net.minecraftforge.client.MinecraftForgeClient;
import net.minecraftforge.client.model.AdvancedModelLoader;

import org.lwjgl.opengl.GL11;

import ru.nanolive.draconicplus.common.blocks.DraconicBlocks;
import ru.nanolive.draconicplus.common.fusioncrafting.SimpleFusionRecipe;
import ru.nanolive.draconicplus.common.fusioncrafting.client.gui.GuiFusionCraftingCore;
import ru.nanolive.draconicplus.common.fusioncrafting.client.gui.GuiHelper;
import ru.nanolive.draconicplus.common.fusioncrafting.client.render.tile.RenderUtils;
import ru.nanolive.draconicplus.common.fusioncrafting.nei.FusionCraftingNEI;
import ru.nanolive.draconicplus.common.fusioncrafting.tiles.TileCraftingInjector;
import ru.nanolive.draconicplus.common.fusioncrafting.tiles.TileFusionCraftingCore;
import ru.nanolive.draconicplus.proxy.ClientProxy;

public class Main {
    /**
     * Its arguments are ignored; Minecraft's client main parses them as launch options and starts
     * the game client.
     */
    public static void main(String[] args) throws Exception {
        Item gem = new Item();
        Item core = new Item();

        System.out.println("J2 wildcard catalyst recipe matches a catalyst of damage 5: "
                + new SimpleFusionRecipe(new ItemStack(gem, 1, 1), new ItemStack(core, 1, 32767), new ItemStack(gem, 1, 0))
                .matches(Arrays.asList(new ItemStack(gem, 1, 0)), new ItemStack(core, 1, 5)));

        System.out.println("J3 public CCRenderState() made: "
                + (CCRenderState.class.getConstructor().newInstance() != null));

        MinecraftForgeClient.registerItemRenderer(gem, new IItemRenderer() {
            public void renderItem(ItemRenderType type, ItemStack item, Object... data) {
                GL11.glColor4f(1.0F, 0.0F, 0.0F, 0.5F);
                GL11.glEnable(GL11.GL_LIGHTING);
            }
        });
        World world = new World();
        RenderUtils.doRender(new EntityItem(world, 0, 64, 0, new ItemStack(gem, 1, 0)), 0, 0, 0, 0.0F, 0.0F, (byte) 1);
        System.out.println("J4/J5 after RenderUtils.doRender: colour " + Arrays.toString(GL11.currentColor())
                + ", blend " + GL11.glIsEnabled(GL11.GL_BLEND) + ", lighting " + GL11.glIsEnabled(GL11.GL_LIGHTING)
                + ", matrix depth " + GL11.matrixDepth() + ", attrib depth " + GL11.attribDepth());

        TileCraftingInjector injector = new TileCraftingInjector();
        world.func_147455_a(0, 64, 0, injector);
        EntityPlayer player = new EntityPlayer(world);
        player.field_71071_by.func_70299_a(0, new ItemStack(gem, 16, 0));
        Block injectorBlock = DraconicBlocks.craftingInjector;
        injectorBlock.func_149727_a(world, 0, 64, 0, player, 1, 0.5F, 0.5F, 0.5F);
        printInjector("J6 stack mode, right-click holding 16", player, injector);
        player.func_70095_a(true);
        injectorBlock.func_149727_a(world, 0, 64, 0, player, 1, 0.5F, 0.5F, 0.5F);
        player.func_70095_a(false);
        printInjector("J6 sneak with an empty hand", player, injector);
        injectorBlock.func_149727_a(world, 0, 64, 0, player, 1, 0.5F, 0.5F, 0.5F);
        printInjector("J6 right-click on the full injector", player, injector);
        injectorBlock.func_149727_a(world, 0, 64, 0, player, 1, 0.5F, 0.5F, 0.5F);
        printInjector("J6 single mode, right-click holding 16", player, injector);
        NBTTagCompound tag = new NBTTagCompound();
        injector.func_145841_b(tag);
        TileCraftingInjector reloaded = new TileCraftingInjector();
        reloaded.func_145839_a(tag);
        System.out.println("J6 after NBT write and read: single " + reloaded.fusionPatchSingleItem
                + ", slot " + reloaded.func_70301_a(0));

        Minecraft mc = new Minecraft(854, 480);
        mc.field_71441_e = new WorldClient();
        mc.field_71441_e.func_147455_a(0, 64, 0, reloaded);
        mc.field_71439_g = new EntityClientPlayerMP(mc.field_71441_e);
        mc.field_71466_p = new FontRenderer();
        mc.field_71476_x = new MovingObjectPosition(MovingObjectPosition.MovingObjectType.BLOCK, 0, 64, 0);
        new GuiIngameForge(mc).renderGameOverlay(0.0F, false, 0, 0);
        System.out.println("J8 HUD overlay drew: " + mc.field_71466_p.drawn);

        System.out.println("J10 Draconic Evolution HUD: " + (injectorBlock instanceof IHudDisplayBlock
                ? ((IHudDisplayBlock) injectorBlock).getDisplayData(world, 0, 64, 0) : "no HUD block"));

        TileFusionCraftingCore coreTile = new TileFusionCraftingCore();
        coreTile.func_70299_a(0, new ItemStack(core, 1, 0));
        coreTile.func_70299_a(1, new ItemStack(gem, 4, 0));
        world.func_147455_a(2, 64, 0, coreTile);
        injectorBlock.func_149749_a(world, 0, 64, 0, injectorBlock, 0);
        DraconicBlocks.fusionCraftingCore.func_149749_a(world, 2, 64, 0, DraconicBlocks.fusionCraftingCore, 0);
        for (Entity entity : world.field_72996_f) {
            System.out.println("J7 dropped " + ((EntityItem) entity).func_92059_d() + " at " + entity.field_70165_t
                    + "," + entity.field_70163_u + "," + entity.field_70161_v);
        }
        System.out.println("J7 tiles left: injector " + world.func_147438_o(0, 64, 0) + ", core "
                + world.func_147438_o(2, 64, 0) + "; core slots " + coreTile.func_70301_a(0) + " " + coreTile.func_70301_a(1));

        new FusionCraftingNEI().drawExtras(0);
        System.out.println("J9 NEI fusion handler drew: " + last(GuiDraw.drawn));

        new ClientProxy().registerRendering();
        ClientRegistry.renderers.get(TileFusionCraftingCore.class).func_147500_a(coreTile, 0, 0, 0, 0.0F);
        ClientRegistry.renderers.get(TileCraftingInjector.class).func_147500_a(injector, 0, 0, 0, 0.0F);
        for (Block block : new Block[]{DraconicBlocks.fusionCraftingCore, DraconicBlocks.craftingInjector}) {
            ItemStack stack = new ItemStack(Item.func_150898_a(block), 1, 0);
            MinecraftForgeClient.getItemRenderer(stack, IItemRenderer.ItemRenderType.INVENTORY)
                    .renderItem(IItemRenderer.ItemRenderType.INVENTORY, stack);
        }
        System.out.println("J11 models drawn: " + AdvancedModelLoader.drawn + "; display lists called: " + GL11.calledLists);

        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_ALPHA_TEST);
        GuiHelper.drawGradientRect(0, 0, 100, 20, 0xF0100010, 0x50000000, 1.0F, 0.0D);
        System.out.println("J12 gradient drawn with texture " + last(GL11.draws).contains(GL11.GL_TEXTURE_2D)
                + ", blend " + last(GL11.draws).contains(GL11.GL_BLEND) + ", alpha test "
                + last(GL11.draws).contains(GL11.GL_ALPHA_TEST) + "; after it texture "
                + GL11.glIsEnabled(GL11.GL_TEXTURE_2D) + ", blend " + GL11.glIsEnabled(GL11.GL_BLEND)
                + ", alpha test " + GL11.glIsEnabled(GL11.GL_ALPHA_TEST));

        GuiFusionCraftingCore gui = new GuiFusionCraftingCore();
        gui.func_146280_a(mc, 480, 270);
        gui.func_73863_a(242, 102, 0.0F);
        System.out.println("J13 fusion GUI drew: " + GuiDraw.drawn.subList(1, GuiDraw.drawn.size()));
        // The game's input loop calls the GUI's protected mouseClicked.
        Method mouseClicked = GuiContainer.class.getDeclaredMethod("func_73864_a", int.class, int.class, int.class);
        mouseClicked.setAccessible(true);
        mouseClicked.invoke(gui, 242, 102, 0);
        System.out.println("J13 left click on the hot zone opened " + GuiCraftingRecipe.opened
                + "; clicks handled by GuiContainer " + gui.clicksHandled);
    }

    private static void printInjector(String step, EntityPlayer player, TileCraftingInjector injector) {
        ItemStack held = player.func_70694_bm();
        System.out.println(step + ": hand " + (held == null ? 0 : held.field_77994_a) + ", injector "
                + (injector.func_70301_a(0) == null ? 0 : injector.func_70301_a(0).field_77994_a)
                + ", mode " + (injector.fusionPatchSingleItem ? "single item" : "stack"));
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
