// Stand-in for JEI's mezz.jei.api.gui.handlers.IGuiContainerHandler (the real one cannot be had here): only what the mod implements.
package mezz.jei.api.gui.handlers;

import java.util.Optional;

import mezz.jei.api.gui.builder.IClickableIngredientFactory;
import mezz.jei.api.runtime.IClickableIngredient;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

/** Tells JEI about a container screen beyond its slots. */
public interface IGuiContainerHandler<T extends AbstractContainerScreen<?>> {
    /** The ingredient under the mouse that is not in a slot, if any. */
    default Optional<? extends IClickableIngredient<?>> getClickableIngredientUnderMouse(
            IClickableIngredientFactory builder, T containerScreen, double mouseX, double mouseY) {
        return Optional.empty();
    }
}
