// Stand-in for JEI's mezz.jei.api.gui.ingredient.IRecipeSlotsView (the real one cannot be had here): only what the mod calls.
package mezz.jei.api.gui.ingredient;

import java.util.List;

import mezz.jei.api.recipe.RecipeIngredientRole;

/** The slots of a recipe as JEI shows it. */
@FunctionalInterface
public interface IRecipeSlotsView {
    /** The slots of one role, in the order the recipe category laid them out. */
    List<IRecipeSlotView> getSlotViews(RecipeIngredientRole role);
}
