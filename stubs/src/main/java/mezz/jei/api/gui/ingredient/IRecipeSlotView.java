// Stand-in for JEI's mezz.jei.api.gui.ingredient.IRecipeSlotView (the real one cannot be had here): the mod only passes these on.
package mezz.jei.api.gui.ingredient;

/**
 * One slot of a recipe as JEI shows it. The mod reads nothing from it: it hands slots back to JEI to
 * mark them as missing, so the host's implementation can carry whatever it needs.
 */
public interface IRecipeSlotView {
}
