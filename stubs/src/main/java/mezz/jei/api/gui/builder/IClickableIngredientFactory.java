// Stand-in for JEI's mezz.jei.api.gui.builder.IClickableIngredientFactory (the real one cannot be had here): only what the mod calls.
package mezz.jei.api.gui.builder;

import net.minecraft.world.item.ItemStack;

/** Starts a clickable ingredient for a GUI handler. */
public interface IClickableIngredientFactory {
    IClickableIngredientBuilder createBuilder(ItemStack itemStack);
}
