// Stand-in for JEI's mezz.jei.api.registration.IRecipeCatalystRegistration (the real one cannot be had here): only what the mod calls.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.RecipeType;
import net.minecraft.world.item.ItemStack;

public interface IRecipeCatalystRegistration {
    /** Shows the item as the place where recipes of these types are made. */
    void addRecipeCatalyst(ItemStack ingredient, RecipeType<?>... recipeTypes);
}
