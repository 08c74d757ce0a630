// Stand-in implementation of JEI's IClickableIngredientFactory (the real one cannot be had here): builds plain clickable ingredients.
package mezz.jei.api.gui.builder;

import java.util.Optional;

import mezz.jei.api.runtime.IClickableIngredient;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.item.ItemStack;

/** Makes {@link Clickable}s: an item stack (an empty one gives nothing) with its area. */
public class SimpleClickableIngredientFactory implements IClickableIngredientFactory {

    /** A clickable ingredient: the ingredient and its area. */
    public record Clickable<T>(T ingredient, Rect2i area) implements IClickableIngredient<T> {
        @Override
        public T getIngredient() {
            return ingredient;
        }

        @Override
        public Rect2i getArea() {
            return area;
        }
    }

    @Override
    public IClickableIngredientBuilder createBuilder(ItemStack itemStack) {
        ItemStack copy = itemStack.copy();
        return (x, y, width, height) -> copy.isEmpty()
                ? Optional.empty()
                : Optional.of(new Clickable<>(copy, new Rect2i(x, y, width, height)));
    }
}
