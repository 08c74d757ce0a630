/*
 * Checks the two steps of RasterPlan: raster, which maps a recipe to places 0 to 8 of the 3x3
 * grid, and baue, which plans what to put in each place. The planning draws from the terminal's
 * list and the player's inventory as one stock. A plan tells whether it is complete
 * (vollstaendig), which places lack an item (fehlendePlaetze), and the item wanted for each of the
 * nine places (wunsch).
 */
package de.dratalix.quantumstorage.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dratalix.quantumstorage.Gui;
import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.gui.TerminalMenu;
import de.dratalix.quantumstorage.network.payload.NetworkItem;

import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** How JEI/EMI plan the terminal's crafting grid (jobs 37, 38). */
class RasterPlanTest {
    /**
     * The client player; its inventory is cleared before each test, so only the stock a test sets
     * up counts.
     */
    private LocalPlayer player;

    @BeforeEach
    void emptyInventory() {
        TestServer.get();
        player = Minecraft.getInstance().player;
        // Emptying the inventory keeps items from earlier tests out of the shared stock.
        player.getInventory().clearContent();
    }

    /** A client terminal menu (T2) whose list holds the given entries. */
    private TerminalMenu terminalWith(NetworkItem... entries) {
        TerminalMenu menu = new TerminalMenu(0, player.getInventory(), 2, null);
        // The entries become the whole list, as the server would send it to the client.
        menu.setFullEntries(List.of(entries));
        return menu;
    }

    /** Jobs 37/38: shaped recipes keep their shape in the 3x3 grid, shapeless ones fill it from the top left without gaps. */
    @Test
    void gridPlacesOfShapedAndShapeless() {
        NonNullList<Ingredient> square = NonNullList.create();
        for (int i = 0; i < 4; i++) square.add(Ingredient.of(Items.OAK_PLANKS));
        ShapedRecipe twoByTwo = new ShapedRecipe(2, 2, square, new ItemStack(Items.CHEST));
        // Places are numbered row by row, three per row: row 0 gives 0 and 1, row 1 gives 3 and 4.
        assertEquals(Set.of(0, 1, 3, 4), RasterPlan.raster(twoByTwo).keySet());
        // The stick recipe is one wide and two tall, so it takes 0 and 3.
        assertEquals(Set.of(0, 3), RasterPlan.raster(Gui.stickRecipe().value()).keySet());

        NonNullList<Ingredient> loose = NonNullList.create();
        loose.add(Ingredient.of(Items.STONE));
        loose.add(Ingredient.EMPTY);
        loose.add(Ingredient.of(Items.DIAMOND));
        // Stone goes to 0, the empty ingredient is skipped, and Diamond follows at 1 with no gap.
        assertEquals(Set.of(0, 1), RasterPlan.raster(new ShapelessRecipe(loose, new ItemStack(Items.GLASS))).keySet());
    }

    /** Jobs 37/38: terminal list and inventory are one stock, and one plank is never planned for two places. */
    @Test
    void sharedStockOnePerPlace() {
        TerminalMenu menu = terminalWith(new NetworkItem(7, new ItemStack(Items.OAK_PLANKS), 1));
        RasterPlan.Plan plan = RasterPlan.baue(menu, player, Gui.stickRecipe().value());
        // The single plank goes to place 0, leaving place 3 as the only missing place.
        assertFalse(plan.vollstaendig());
        assertEquals(List.of(3), plan.fehlendePlaetze());

        // A second plank from the inventory completes the plan.
        player.getInventory().add(new ItemStack(Items.OAK_PLANKS));
        plan = RasterPlan.baue(menu, player, Gui.stickRecipe().value());
        assertTrue(plan.vollstaendig());
        // The wish list always has nine entries, one per grid place, and is empty where the recipe
        // puts nothing, such as place 1.
        assertEquals(9, plan.wunsch().size());
        // Each place asks for one item.
        assertEquals(1, plan.wunsch().get(0).getCount());
        assertTrue(plan.wunsch().get(3).is(Items.OAK_PLANKS));
        assertTrue(plan.wunsch().get(1).isEmpty());
    }

    /** Jobs 37/38: of an ingredient's variants the first one in stock is taken. */
    @Test
    void firstVariantInStock() {
        NonNullList<Ingredient> one = NonNullList.create();
        one.add(Ingredient.of(Items.STONE, Items.DIAMOND));
        ShapelessRecipe either = new ShapelessRecipe(one, new ItemStack(Items.GLASS));
        TerminalMenu onlyDiamond = terminalWith(new NetworkItem(1, new ItemStack(Items.DIAMOND), 3));
        assertTrue(RasterPlan.baue(onlyDiamond, player, either).wunsch().get(0).is(Items.DIAMOND));
        TerminalMenu both = terminalWith(new NetworkItem(1, new ItemStack(Items.DIAMOND), 3),
                new NetworkItem(2, new ItemStack(Items.STONE), 1));
        // Stone is the first variant listed, so it wins once it is in stock, even with three
        // diamonds present.
        assertTrue(RasterPlan.baue(both, player, either).wunsch().get(0).is(Items.STONE));
    }
}
