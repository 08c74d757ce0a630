// Stand-in for JEI's mezz.jei.api.gui.builder.IClickableIngredientBuilder (the real one cannot be had here): only what the mod calls.
package mezz.jei.api.gui.builder;

import java.util.Optional;

import mezz.jei.api.runtime.IClickableIngredient;

/** Finishes a clickable ingredient with its area on the screen. */
@FunctionalInterface
public interface IClickableIngredientBuilder {
    Optional<IClickableIngredient<?>> buildWithArea(int x, int y, int width, int height);
}
