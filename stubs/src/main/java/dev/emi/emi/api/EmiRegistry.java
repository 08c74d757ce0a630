// Stand-in for EMI's dev.emi.emi.api.EmiRegistry (the real one cannot be had here): only what the mod calls.
package dev.emi.emi.api;

import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.recipe.handler.EmiRecipeHandler;
import dev.emi.emi.api.stack.EmiIngredient;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** What a plug-in registers with EMI. */
public interface EmiRegistry {
    /** Lets EMI fill recipes into menus of this type. */
    <T extends AbstractContainerMenu> void addRecipeHandler(MenuType<T> type, EmiRecipeHandler<T> handler);

    /** Lets EMI find the stack under the mouse on screens of this class. */
    <T extends Screen> void addStackProvider(Class<T> clazz, EmiStackProvider<T> provider);

    /** Shows the stack as a place where recipes of the category are made. */
    void addWorkstation(EmiRecipeCategory category, EmiIngredient workstation);
}
