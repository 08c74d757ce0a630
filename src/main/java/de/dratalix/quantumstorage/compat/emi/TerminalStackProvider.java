package de.dratalix.quantumstorage.compat.emi;

import de.dratalix.quantumstorage.gui.TerminalScreen;

import dev.emi.emi.api.EmiStackProvider;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.stack.EmiStackInteraction;

import net.minecraft.world.item.ItemStack;

/**
 * Liefert EMI das Item unter der Maus im Terminal, auch fuer Netzwerkeintraege, die in
 * keinem Slot liegen.
 */
public class TerminalStackProvider implements EmiStackProvider<TerminalScreen> {

    @Override
    public EmiStackInteraction getStackAt(TerminalScreen screen, int mouseX, int mouseY) {
        // Can also return network entries that occupy no slot.
        ItemStack stack = screen.itemUnterMaus(mouseX, mouseY);
        if (stack.isEmpty()) return EmiStackInteraction.EMPTY;
        // EMI receives a single item, so the possibly large network count is not passed on.
        return new EmiStackInteraction(EmiStack.of(stack.copyWithCount(1)));
    }
}
