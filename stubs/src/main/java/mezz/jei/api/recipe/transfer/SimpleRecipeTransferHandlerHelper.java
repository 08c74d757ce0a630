// Stand-in implementation of JEI's IRecipeTransferHandlerHelper (the real one cannot be had here): plain errors that keep their message and missing slots.
package mezz.jei.api.recipe.transfer;

import java.util.Collection;
import java.util.List;

import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import net.minecraft.network.chat.Component;

/** Makes {@link Error}s, from which the host reads the type, the message and the missing slots. */
public class SimpleRecipeTransferHandlerHelper implements IRecipeTransferHandlerHelper {

    /** A transfer error: its type, its message (null for an internal error) and the slots marked as missing. */
    public record Error(Type type, Component message, List<IRecipeSlotView> missingSlots) implements IRecipeTransferError {
        @Override
        public Type getType() {
            return type;
        }
    }

    @Override
    public IRecipeTransferError createInternalError() {
        return new Error(IRecipeTransferError.Type.INTERNAL, null, List.of());
    }

    @Override
    public IRecipeTransferError createUserErrorWithTooltip(Component tooltipMessage) {
        return new Error(IRecipeTransferError.Type.USER_FACING, tooltipMessage, List.of());
    }

    @Override
    public IRecipeTransferError createUserErrorForMissingSlots(Component tooltipMessage,
                                                               Collection<IRecipeSlotView> missingItemSlots) {
        return new Error(IRecipeTransferError.Type.USER_FACING, tooltipMessage, List.copyOf(missingItemSlots));
    }
}
