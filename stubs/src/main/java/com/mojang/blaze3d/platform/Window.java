// Stand-in for Mojang's com.mojang.blaze3d.platform.Window (the real one cannot be had here): the size the screens are laid out for, which the host may set.
package com.mojang.blaze3d.platform;

/** The game window: its size in pixels and the GUI scale. There is no real window here. */
public final class Window {
    private int width;
    private int height;
    private double guiScale;

    /** Stand-in constructor: a window of the given size in pixels with GUI scale 2. */
    public Window(int width, int height) {
        this.width = width;
        this.height = height;
        this.guiScale = 2;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The width in GUI pixels, rounded up as the real one does. */
    public int getGuiScaledWidth() {
        return scaled(width);
    }

    public int getGuiScaledHeight() {
        return scaled(height);
    }

    private int scaled(int pixels) {
        double exact = pixels / guiScale;
        int whole = (int) exact;
        return exact > whole ? whole + 1 : whole;
    }
}
