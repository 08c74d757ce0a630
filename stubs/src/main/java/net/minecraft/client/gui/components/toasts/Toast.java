// Stand-in for Minecraft's net.minecraft.client.gui.components.toasts.Toast (the real one cannot be had here): only what the mod calls.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.GuiGraphics;

/** A notification in the top right corner; it draws itself and says when it is done. */
public interface Toast {
    Object NO_TOKEN = new Object();

    /** Draws the toast at 0,0 (the caller moves the pose) and says whether it still shows. */
    Visibility render(GuiGraphics guiGraphics, ToastComponent toastComponent, long timeSinceLastVisible);

    /** Toasts with the same class and token are one toast. */
    default Object getToken() {
        return NO_TOKEN;
    }

    default int width() {
        return 160;
    }

    default int height() {
        return 32;
    }

    enum Visibility {
        SHOW, HIDE
    }
}
