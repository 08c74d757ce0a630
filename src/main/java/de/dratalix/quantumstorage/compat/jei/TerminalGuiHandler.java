/*
 * Lets JEI act on items shown in the terminal screen. For a cursor position it asks the screen for
 * the stack there and for the rectangle of that field, then combines both into a clickable
 * ingredient. If either lookup finds nothing, it returns Optional.empty(), and JEI treats the spot
 * as holding no ingredient.
 */
package de.dratalix.quantumstorage.compat.jei;

import de.dratalix.quantumstorage.gui.TerminalScreen;

import java.util.Optional;

import mezz.jei.api.gui.builder.IClickableIngredientFactory;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.runtime.IClickableIngredient;

import net.minecraft.world.item.ItemStack;

/**
 * Meldet JEI das Item unter der Maus im Terminal samt dem Bildschirmbereich
 * seines Feldes, damit JEI-Aktionen darauf wirken.
 */
public class TerminalGuiHandler implements IGuiContainerHandler<TerminalScreen> {

    @Override
    public Optional<? extends IClickableIngredient<?>> getClickableIngredientUnderMouse(IClickableIngredientFactory factory,
                                                                                        TerminalScreen screen,
                                                                                        double mouseX, double mouseY) {
        ItemStack stack = screen.itemUnterMaus(mouseX, mouseY);
        if (stack.isEmpty()) {
            return Optional.empty();
        }
        // The four array values are passed in order as the position and size of the area JEI
        // reacts to.
        int[] feld = screen.feldUnterMaus(mouseX, mouseY);
        if (feld == null) {
            return Optional.empty();
        }
        // The displayed stack can hold a large count, so JEI gets a one-item copy and the screen's
        // own stack is left unchanged.
        return factory.createBuilder(stack.copyWithCount(1))
                .buildWithArea(feld[0], feld[1], feld[2], feld[3]);
    }
}
