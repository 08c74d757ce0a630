// Stand-in for JEI's mezz.jei.api.runtime.IClickableIngredient (the real one cannot be had here): what a GUI handler reports to JEI.
package mezz.jei.api.runtime;

import net.minecraft.client.renderer.Rect2i;

/** An ingredient on the screen and the area it covers. */
public interface IClickableIngredient<T> {
    T getIngredient();

    Rect2i getArea();
}
