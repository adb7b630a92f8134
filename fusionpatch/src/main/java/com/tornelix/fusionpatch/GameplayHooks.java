/*
 * Stateless static hooks for the crafting injector. activateInjector handles a player using the
 * block, dropInventory spills a tile's inventory into the world, and renderOverlay draws the mode
 * of the injector that minecraft.field_71476_x points at. The shared state is the
 * fusionPatchSingleItem flag on each TileCraftingInjector, which activateInjector flips and
 * renderOverlay reads to choose between the Single Item and Stack labels. activateInjector uses
 * only slot 0 of the injector.
 */
package com.tornelix.fusionpatch;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.world.World;

import ru.nanolive.draconicplus.common.fusioncrafting.tiles.TileCraftingInjector;

public final class GameplayHooks
{
    private GameplayHooks()
    {
    }

    /**
     * Returns false when there is no world or no injector tile at the position, and true in every
     * other case, including when nothing changes.
     */
    public static boolean activateInjector(World world, int x, int y, int z, EntityPlayer player)
    {
        if (world == null)
        {
            return false;
        }
        // When field_72995_K is set, the method returns true here, so the slot and flag change
        // only when it is false.
        if (world.field_72995_K)
        {
            return true;
        }

        TileEntity entity = world.func_147438_o(x, y, z);
        if (!(entity instanceof TileCraftingInjector))
        {
            return false;
        }

        TileCraftingInjector injector = (TileCraftingInjector) entity;
        ItemStack stack = player.func_70694_bm();
        // Toggling needs func_70093_af() and an empty hand; any held stack skips this and goes on
        // to the remove or insert steps.
        if (player.func_70093_af() && stack == null)
        {
            injector.fusionPatchSingleItem = !injector.fusionPatchSingleItem;
            injector.func_70296_d();
            world.func_147471_g(x, y, z);
            return true;
        }

        ItemStack existing = injector.func_70301_a(0);
        // Removal comes first: an occupied slot is emptied even when the player holds something,
        // so swapping items takes two uses.
        if (existing != null)
        {
            if (stack == null)
            {
                // With an empty hand, the stored stack goes into the player's slot field_70461_c;
                // otherwise it is spawned as an EntityItem at the player's position.
                player.field_71071_by.func_70299_a(player.field_71071_by.field_70461_c, existing);
            }
            else
            {
                world.func_72838_d(new EntityItem(world, player.field_70165_t, player.field_70163_u, player.field_70161_v, existing));
            }
            injector.func_70299_a(0, null);
            injector.func_70296_d();
            world.func_147471_g(x, y, z);
            return true;
        }

        if (stack == null)
        {
            return true;
        }

        if (injector.fusionPatchSingleItem)
        {
            // Single mode puts a one-item copy in the injector and takes one from the held stack.
            // Holding 5 leaves 4 in hand, while holding 1 clears the hand slot.
            ItemStack single = stack.func_77946_l();
            single.field_77994_a = 1;
            injector.func_70299_a(0, single);
            stack.field_77994_a--;
            if (stack.field_77994_a <= 0)
            {
                player.field_71071_by.func_70299_a(player.field_71071_by.field_70461_c, null);
            }
        }
        else
        {
            // Stack mode moves the held ItemStack object itself, so the hand slot is cleared to
            // keep the stack from being in two places.
            injector.func_70299_a(0, stack);
            player.field_71071_by.func_70299_a(player.field_71071_by.field_70461_c, null);
        }

        injector.func_70296_d();
        world.func_147471_g(x, y, z);
        return true;
    }

    /**
     * Works for any IInventory tile, not just injectors. Each non-empty slot is spawned at the
     * block centre and then set to null, so a repeated call drops nothing more.
     */
    public static void dropInventory(World world, int x, int y, int z)
    {
        if (world == null || world.field_72995_K)
        {
            return;
        }
        TileEntity entity = world.func_147438_o(x, y, z);
        if (!(entity instanceof IInventory))
        {
            return;
        }

        IInventory inventory = (IInventory) entity;
        for (int slot = 0; slot < inventory.func_70302_i_(); slot++)
        {
            ItemStack stack = inventory.func_70301_a(slot);
            if (stack != null)
            {
                world.func_72838_d(new EntityItem(world, x + 0.5D, y + 0.5D, z + 0.5D, stack));
                inventory.func_70299_a(slot, null);
            }
        }
    }

    public static void renderOverlay()
    {
        // Any Throwable raised while drawing is swallowed, so a failure only skips the label and
        // never reaches the caller.
        try
        {
            Minecraft minecraft = Minecraft.func_71410_x();
            // If any of these is null, e.g. before a world is loaded, there is nothing to draw.
            if (minecraft == null || minecraft.field_71439_g == null || minecraft.field_71441_e == null
                || minecraft.field_71476_x == null || minecraft.field_71466_p == null)
            {
                return;
            }

            MovingObjectPosition hit = minecraft.field_71476_x;
            if (hit.field_72313_a != MovingObjectPosition.MovingObjectType.BLOCK)
            {
                return;
            }

            TileEntity entity = minecraft.field_71441_e.func_147438_o(hit.field_72311_b, hit.field_72312_c, hit.field_72309_d);
            if (!(entity instanceof TileCraftingInjector))
            {
                return;
            }

            String label = ((TileCraftingInjector) entity).fusionPatchSingleItem ? "Single Item" : "Stack";
            ScaledResolution resolution = new ScaledResolution(minecraft, minecraft.field_71443_c, minecraft.field_71440_d);
            // The label's right edge sits 8 units left of func_78326_a(), and its top is 30 units
            // above func_78328_b(). For example, 480 with a label width of 25 gives x = 447.
            minecraft.field_71466_p.func_78276_b(label, resolution.func_78326_a() - minecraft.field_71466_p.func_78256_a(label) - 8,
                resolution.func_78328_b() - 30, 0xFFFFFF);
        }
        catch (Throwable ignored)
        {
        }
    }
}
