// Stand-in for Minecraft's net.minecraft.client.gui.components.Renderable (the real one cannot be had here): only what the stand-in's screens call.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

/** Something a screen draws each frame. */
public interface Renderable {
    void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick);
}
