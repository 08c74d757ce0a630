// Stand-in for JEI's mezz.jei.api.recipe.RecipeIngredientRole (the real one cannot be had here): only what the mod uses.
package mezz.jei.api.recipe;

/** What a recipe slot is for. */
public enum RecipeIngredientRole {
    INPUT, OUTPUT, CATALYST, RENDER_ONLY
}
