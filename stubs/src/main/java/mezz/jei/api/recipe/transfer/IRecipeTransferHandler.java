// Stand-in for JEI's mezz.jei.api.recipe.transfer.IRecipeTransferHandler (the real one cannot be had here): only what the mod implements.
package mezz.jei.api.recipe.transfer;

import java.util.Optional;

import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** Moves the ingredients of a recipe into a menu (JEI's "+" button). */
public interface IRecipeTransferHandler<C extends AbstractContainerMenu, R> {
    Class<? extends C> getContainerClass();

    Optional<MenuType<C>> getMenuType();

    RecipeType<R> getRecipeType();

    /**
     * Checks (doTransfer false) or does (doTransfer true) the transfer; null means it can be done or
     * was done, otherwise the error says why not.
     */
    IRecipeTransferError transferRecipe(C container, R recipe, IRecipeSlotsView recipeSlots, Player player,
                                        boolean maxTransfer, boolean doTransfer);
}
