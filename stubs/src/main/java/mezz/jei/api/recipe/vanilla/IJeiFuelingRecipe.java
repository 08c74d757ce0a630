// Stand-in for JEI's mezz.jei.api.recipe.vanilla.IJeiFuelingRecipe (the real one cannot be had here): the recipe class of the fuel type the mod names.
package mezz.jei.api.recipe.vanilla;

/** A fuel "recipe" (an item that burns); the mod only names its recipe type. */
public interface IJeiFuelingRecipe {
}
