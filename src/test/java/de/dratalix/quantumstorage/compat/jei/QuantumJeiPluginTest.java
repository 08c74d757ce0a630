/*
 * Tests the JEI integration through the handlers the plugin registers: the container handler for
 * TerminalScreen, the first crafting transfer handler and the catalyst lists. Each test opens a
 * terminal through the Gui helpers, calls the handler directly, then ticks the shared test server
 * once so the server side applies any item movement before the assertions read the menu. Transfers
 * run with maxTransfer false and doTransfer true, so a null result means JEI saw no error and the
 * grid should be filled. A screen left open is closed after every test.
 */
package de.dratalix.quantumstorage.compat.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dratalix.quantumstorage.Gui;
import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.gui.TerminalMenu;
import de.dratalix.quantumstorage.gui.TerminalScreen;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModItems;

import java.util.List;
import java.util.Optional;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.builder.SimpleClickableIngredientFactory;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.SimpleRecipeTransferHandlerHelper;
import mezz.jei.api.runtime.IClickableIngredient;
import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class QuantumJeiPluginTest {
    @BeforeAll
    static void host() {
        TestServer.get();
    }

    // The stick recipe's two input slots as JEI would show them.
    private static final IRecipeSlotView TOP = new IRecipeSlotView() {};
    private static final IRecipeSlotView BOTTOM = new IRecipeSlotView() {};
    /**
     * The lambda ignores the role argument and returns the same two slots for every role, so a
     * missing-slot error can only name TOP or BOTTOM, compared by identity.
     */
    private static final IRecipeSlotsView STICK_SLOTS = role -> List.of(TOP, BOTTOM);

    @AfterEach
    void closeScreen() {
        Gui.close();
    }

    @SuppressWarnings("unchecked")
    private static IRecipeTransferHandler<TerminalMenu, RecipeHolder<CraftingRecipe>> transferHandler() {
        // Takes the first handler registered for the crafting recipe type; the unchecked cast
        // gives it the terminal menu and crafting recipe types the registry lookup does not carry.
        return (IRecipeTransferHandler<TerminalMenu, RecipeHolder<CraftingRecipe>>)
                ModLoader.jei().getRecipeTransferHandlers().get(RecipeTypes.CRAFTING).get(0);
    }

    /** Job 37: JEI finds the stored item under the mouse in the terminal, and "+" fills the crafting grid from the network. */
    @Test
    @SuppressWarnings("unchecked")
    void ingredientUnderMouseAndTransferFillsGrid() {
        // The T2 terminal's network holds two entries, 5 diamonds and 2 oak planks, so cells 0 and
        // 1 are filled and later cells are empty.
        TerminalScreen screen = Gui.terminal(ModBlocks.ACCESS_TERMINAL_T2,
                new ItemStack(Items.DIAMOND, 5), new ItemStack(Items.OAK_PLANKS, 2));
        IGuiContainerHandler<TerminalScreen> gui = (IGuiContainerHandler<TerminalScreen>)
                ModLoader.jei().getGuiContainerHandlers().get(TerminalScreen.class);
        // Gui.cell gives the mouse point of cell 0; the area asserted below starts 9 pixels up and
        // left of it, e.g. a mouse at (100, 60) gives an area origin of (91, 51).
        int[] at = Gui.cell(screen, 0);
        Optional<? extends IClickableIngredient<?>> found = gui.getClickableIngredientUnderMouse(
                new SimpleClickableIngredientFactory(), screen, at[0], at[1]);
        // Though 5 diamonds are stored, the clickable ingredient is a single diamond, as the count
        // check on the next line expects.
        ItemStack ingredient = (ItemStack) found.orElseThrow().getIngredient();
        assertTrue(ingredient.is(Items.DIAMOND) && ingredient.getCount() == 1);
        assertEquals(at[0] - 9, found.get().getArea().getX());
        assertEquals(at[1] - 9, found.get().getArea().getY());
        // Cell 5 lies past the two stored entries, so no ingredient may be reported there.
        int[] empty = Gui.cell(screen, 5);
        assertTrue(gui.getClickableIngredientUnderMouse(new SimpleClickableIngredientFactory(), screen, empty[0], empty[1]).isEmpty());

        TerminalMenu menu = screen.getMenu();
        assertNull(transferHandler().transferRecipe(menu, Gui.stickRecipe(), STICK_SLOTS, Minecraft.getInstance().player, false, true));
        // One tick lets the server carry out the transfer that the client call requested.
        TestServer.tick(1);
        // Grid slots 1 (top left) and 4 (below it) hold one plank each; the result shows sticks.
        assertTrue(menu.slots.get(1).getItem().is(Items.OAK_PLANKS));
        assertTrue(menu.slots.get(4).getItem().is(Items.OAK_PLANKS));
        assertTrue(menu.slots.get(0).getItem().is(Items.STICK));
        // Both planks went into the grid, so only the diamond entry is left on the client.
        assertEquals(1, menu.getClientEntries().size(), "the planks left the network");
    }

    /** Job 37: with an ingredient short, the missing JEI slot is marked and nothing moves; T1 has no grid. */
    @Test
    void transferRefusesMissingIngredientsAndTierOne() {
        // Only one plank is stored while the stick recipe needs two.
        TerminalScreen screen = Gui.terminal(ModBlocks.ACCESS_TERMINAL_T2, new ItemStack(Items.OAK_PLANKS, 1));
        var error = (SimpleRecipeTransferHandlerHelper.Error) transferHandler().transferRecipe(
                screen.getMenu(), Gui.stickRecipe(), STICK_SLOTS, Minecraft.getInstance().player, false, true);
        assertEquals(IRecipeTransferError.Type.USER_FACING, error.getType());
        assertEquals(List.of(BOTTOM), error.missingSlots(), "the one plank is planned for the top slot");
        TestServer.tick(1);
        // The refused transfer moved nothing, so the top grid slot stays empty even after a tick.
        assertTrue(screen.getMenu().slots.get(1).getItem().isEmpty());
        // Closed here because a second terminal is opened in the same test; the after-each hook
        // closes that one.
        Gui.close();

        // A T1 terminal with two planks has enough material, so the refusal can only come from the
        // tier, read from the German message text.
        TerminalScreen basic = Gui.terminal(ModBlocks.ACCESS_TERMINAL_T1, new ItemStack(Items.OAK_PLANKS, 2));
        var refused = (SimpleRecipeTransferHandlerHelper.Error) transferHandler().transferRecipe(
                basic.getMenu(), Gui.stickRecipe(), STICK_SLOTS, Minecraft.getInstance().player, false, true);
        assertTrue(refused.message().getString().contains("kein Handwerksraster"));
    }

    /** Job 37: terminals from T2 are crafting catalysts, smelters smelting and burners fuel catalysts. */
    @Test
    void catalysts() {
        List<ItemStack> crafting = ModLoader.jei().getRecipeCatalysts().get(RecipeTypes.CRAFTING);
        assertTrue(crafting.stream().anyMatch(s -> s.is(ModItems.ACCESS_TERMINAL_T2.get())));
        assertTrue(crafting.stream().anyMatch(s -> s.is(ModItems.ACCESS_TERMINAL_T5.get())));
        assertFalse(crafting.stream().anyMatch(s -> s.is(ModItems.ACCESS_TERMINAL_T1.get())));
        // The smelting recipe type must have exactly five catalyst stacks registered.
        assertEquals(5, ModLoader.jei().getRecipeCatalysts().get(RecipeTypes.SMELTING).size());
        assertTrue(ModLoader.jei().getRecipeCatalysts().get(RecipeTypes.FUELING).stream()
                .allMatch(s -> s.getHoverName().getString().startsWith("Verbrenner")));
    }
}
