// Stand-in for Minecraft's net.minecraft.client.gui.narration.NarratableEntry (the real one cannot be had here): only what the stand-in's screens call.
package net.minecraft.client.gui.narration;

/** An element the screen reader can describe. */
public interface NarratableEntry {
    void updateNarration(NarrationElementOutput output);
}
