// Stand-in for Minecraft's net.minecraft.client.gui.components.toasts.ToastComponent (the real one cannot be had here): only what the mod calls.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Shows toasts in the top right corner, at most five at a time; further ones wait their turn. A toast
 * stays until its render says HIDE (the time it gets is the time since it first showed).
 */
public class ToastComponent {
    private static final int MAX_VISIBLE = 5;

    private final Minecraft minecraft;
    private final List<Shown> visible = new ArrayList<>();
    private final Deque<Toast> queued = new ArrayDeque<>();

    private static final class Shown {
        final Toast toast;
        long shownAt = -1L;

        Shown(Toast toast) {
            this.toast = toast;
        }
    }

    public ToastComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void addToast(Toast toast) {
        queued.addLast(toast);
    }

    public Minecraft getMinecraft() {
        return minecraft;
    }

    /** How much longer than normal toasts stay (the accessibility option; 1 here). */
    public double getNotificationDisplayTimeMultiplier() {
        return 1.0;
    }

    /** Draws the toasts, one under the other at the right edge, and drops those that are done. */
    public void render(GuiGraphics guiGraphics) {
        while (visible.size() < MAX_VISIBLE && !queued.isEmpty()) visible.add(new Shown(queued.removeFirst()));
        long now = System.nanoTime() / 1_000_000L;
        int y = 0;
        for (var it = visible.iterator(); it.hasNext(); ) {
            Shown shown = it.next();
            if (shown.shownAt < 0) shown.shownAt = now;
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate((float) (guiGraphics.guiWidth() - shown.toast.width()), (float) y, 800.0F);
            Toast.Visibility visibility = shown.toast.render(guiGraphics, this, now - shown.shownAt);
            guiGraphics.pose().popPose();
            y += shown.toast.height();
            if (visibility == Toast.Visibility.HIDE) it.remove();
        }
    }

    /** Stand-in only: the toasts shown or waiting, oldest first, for the host to read. */
    public List<Toast> toasts() {
        List<Toast> all = new ArrayList<>();
        for (Shown shown : visible) all.add(shown.toast);
        all.addAll(queued);
        return Collections.unmodifiableList(all);
    }
}
