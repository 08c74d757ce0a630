/*
 * Exercises what the mod registers with EMI, as collected by ModLoader.emi(). The stack provider
 * for TerminalScreen returns the item under the mouse. The recipe handler for the terminal menu
 * type decides whether a recipe can be filled and asks the server to fill the grid. Workstations
 * are registered for crafting, smelting and fuel. Recipes are built as small anonymous EmiRecipe
 * objects that supply only a category and a backing recipe.
 */
package de.dratalix.quantumstorage.compat.emi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dratalix.quantumstorage.Gui;
import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.gui.TerminalMenu;
import de.dratalix.quantumstorage.gui.TerminalScreen;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModItems;
import de.dratalix.quantumstorage.init.ModMenuTypes;

import java.util.List;

import dev.emi.emi.api.EmiStackProvider;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.recipe.VanillaEmiRecipeCategories;
import dev.emi.emi.api.recipe.handler.EmiCraftContext;
import dev.emi.emi.api.recipe.handler.EmiRecipeHandler;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class QuantumEmiPluginTest {
    @BeforeAll
    static void host() {
        TestServer.get();
    }

    @AfterEach
    void closeScreen() {
        Gui.close();
        // One test adds a plank to the server player's inventory, so it is cleared after each
        // test.
        TestServer.player().getInventory().clearContent();
    }

    /** A recipe as EMI shows it: its category and the game recipe behind it. */
    private static EmiRecipe recipe(EmiRecipeCategory category, RecipeHolder<?> backing) {
        // Only the category and the backing recipe are supplied; these are the two parts the
        // handler checks here.
        return new EmiRecipe() {
            @Override public EmiRecipeCategory getCategory() { return category; }
            @Override public RecipeHolder<?> getBackingRecipe() { return backing; }
        };
    }

    @SuppressWarnings("unchecked")
    private static EmiRecipeHandler<TerminalMenu> handler() {
        // Takes the first handler registered for the terminal menu type; the cast is unchecked
        // because the registry stores handlers of any menu.
        return (EmiRecipeHandler<TerminalMenu>) ModLoader.emi().getRecipeHandlers().get(ModMenuTypes.TERMINAL_MENU.get()).get(0);
    }

    private static EmiCraftContext<TerminalMenu> context(TerminalScreen screen) {
        return new EmiCraftContext<>(screen, handler().getInventory(screen), 1);
    }

    /** Job 38: EMI gets the stored item under the mouse, and its recipe handler fills the terminal's crafting grid. */
    @Test
    @SuppressWarnings("unchecked")
    void stackUnderMouseAndCraftFillsGrid() {
        TerminalScreen screen = Gui.terminal(ModBlocks.ACCESS_TERMINAL_T2,
                new ItemStack(Items.DIAMOND, 5), new ItemStack(Items.OAK_PLANKS, 2));
        EmiStackProvider<TerminalScreen> provider = (EmiStackProvider<TerminalScreen>)
                ModLoader.emi().getStackProviders().get(TerminalScreen.class).get(0);
        // The diamonds show in cell 0.
        int[] at = Gui.cell(screen, 0);
        EmiIngredient under = provider.getStackAt(screen, at[0], at[1]).getStack();
        assertEquals(EmiStack.of(Items.DIAMOND), under.getEmiStacks().get(0));
        // Five cells to the right at 18 pixels each (90 pixels) lies past both entries, so nothing
        // is found there.
        assertTrue(provider.getStackAt(screen, at[0] + 5 * 18, at[1]).isEmpty());

        EmiRecipe stick = recipe(VanillaEmiRecipeCategories.CRAFTING, Gui.stickRecipe());
        assertTrue(handler().supportsRecipe(stick));
        assertTrue(handler().canCraft(stick, context(screen)));
        assertTrue(handler().craft(stick, context(screen)));
        // The grid is filled on the server, so one tick passes before the menu's slots are read.
        TestServer.tick(1);
        TerminalMenu menu = screen.getMenu();
        // Slot 0 is the result slot, so raster places 0 and 3 of the stick recipe appear as menu
        // slots 1 and 4.
        assertTrue(menu.slots.get(1).getItem().is(Items.OAK_PLANKS) && menu.slots.get(4).getItem().is(Items.OAK_PLANKS));
        assertTrue(menu.slots.get(0).getItem().is(Items.STICK));
    }

    /** Job 38: the handler takes only crafting recipes, and cannot craft on T1 or with an ingredient short. */
    @Test
    void handlerRefusesWhatItCannotFill() {
        // A crafting recipe under the smelting category is refused, and so is a crafting entry
        // without a backing recipe.
        assertFalse(handler().supportsRecipe(recipe(VanillaEmiRecipeCategories.SMELTING, Gui.stickRecipe())));
        assertFalse(handler().supportsRecipe(recipe(VanillaEmiRecipeCategories.CRAFTING, null)));
        EmiRecipe stick = recipe(VanillaEmiRecipeCategories.CRAFTING, Gui.stickRecipe());

        TerminalScreen shortOne = Gui.terminal(ModBlocks.ACCESS_TERMINAL_T2, new ItemStack(Items.OAK_PLANKS, 1));
        // The stick needs two planks, and the terminal holds only one.
        assertFalse(handler().canCraft(stick, context(shortOne)));
        // The plank in the player's inventory counts too.
        TestServer.player().getInventory().add(new ItemStack(Items.OAK_PLANKS));
        TestServer.tick(1);
        // After a tick the inventory plank counts toward the stock.
        assertTrue(handler().canCraft(stick, context(shortOne)));
        // Closes this terminal before another one is opened.
        Gui.close();

        TerminalScreen basic = Gui.terminal(ModBlocks.ACCESS_TERMINAL_T1, new ItemStack(Items.OAK_PLANKS, 2));
        // T1 is refused even with enough planks in store.
        assertFalse(handler().canCraft(stick, context(basic)));
        assertFalse(handler().craft(stick, context(basic)));
    }

    /** Job 38: terminals from T2 are crafting workstations, all smelters smelting and all burners fuel workstations. */
    @Test
    void workstations() {
        List<EmiIngredient> crafting = ModLoader.emi().getWorkstations().get(VanillaEmiRecipeCategories.CRAFTING);
        // Four terminals are registered for crafting, and T1 is not among them.
        assertEquals(4, crafting.size());
        assertFalse(crafting.contains(EmiStack.of(ModItems.ACCESS_TERMINAL_T1.get())));
        assertTrue(crafting.contains(EmiStack.of(ModItems.ACCESS_TERMINAL_T2.get())));
        assertEquals(5, ModLoader.emi().getWorkstations().get(VanillaEmiRecipeCategories.SMELTING).size());
        assertTrue(ModLoader.emi().getWorkstations().get(VanillaEmiRecipeCategories.FUEL).contains(EmiStack.of(ModItems.BURNER_T3.get())));
    }
}
