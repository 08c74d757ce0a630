// Stand-in for EMI's dev.emi.emi.api.recipe.handler.EmiRecipeHandler (the real one cannot be had here): only what the mod implements.
package dev.emi.emi.api.recipe.handler;

import dev.emi.emi.api.recipe.EmiPlayerInventory;
import dev.emi.emi.api.recipe.EmiRecipe;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** Fills recipes into a menu for EMI. */
public interface EmiRecipeHandler<T extends AbstractContainerMenu> {
    /** What the player has to fill recipes from, on this screen. */
    EmiPlayerInventory getInventory(AbstractContainerScreen<T> screen);

    boolean supportsRecipe(EmiRecipe recipe);

    boolean canCraft(EmiRecipe recipe, EmiCraftContext<T> context);

    /** Fills the recipe in; true when it was done (or asked for). */
    boolean craft(EmiRecipe recipe, EmiCraftContext<T> context);
}
