// Stand-in for EMI's dev.emi.emi.api.recipe.EmiRecipe (the real one cannot be had here): only what the mod calls.
package dev.emi.emi.api.recipe;

import net.minecraft.world.item.crafting.RecipeHolder;

/** A recipe as EMI shows it. */
public interface EmiRecipe {
    EmiRecipeCategory getCategory();

    /** The game recipe behind it, or null. */
    default RecipeHolder<?> getBackingRecipe() {
        return null;
    }
}
