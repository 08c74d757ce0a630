// Stand-in for Minecraft's net.minecraft.client.gui.narration.NarrationElementOutput (the real one cannot be had here): only what the mod and the stand-in's widgets call.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

/** Collects what the screen reader would say about an element. */
public interface NarrationElementOutput {
    void add(NarratedElementType type, Component contents);
}
