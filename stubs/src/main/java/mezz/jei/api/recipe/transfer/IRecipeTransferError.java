// Stand-in for JEI's mezz.jei.api.recipe.transfer.IRecipeTransferError (the real one cannot be had here): only what the mod and the stand-in helper use.
package mezz.jei.api.recipe.transfer;

/** Why a recipe cannot be moved into a menu. */
public interface IRecipeTransferError {
    Type getType();

    enum Type {
        /** Something went wrong inside; the transfer button is hidden. */
        INTERNAL,
        /** The player is told why (for example what is missing); the button is greyed out. */
        USER_FACING,
        /** Only a hint; the transfer can still be done. */
        COSMETIC
    }
}
