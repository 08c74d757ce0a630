// Stand-in for EMI's dev.emi.emi.api.EmiStackProvider (the real one cannot be had here): only what the mod implements.
package dev.emi.emi.api;

import dev.emi.emi.api.stack.EmiStackInteraction;
import net.minecraft.client.gui.screens.Screen;

/** Finds the stack at a point of a screen. */
@FunctionalInterface
public interface EmiStackProvider<T extends Screen> {
    EmiStackInteraction getStackAt(T screen, int x, int y);
}
