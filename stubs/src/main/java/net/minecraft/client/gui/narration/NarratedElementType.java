// Stand-in for Minecraft's net.minecraft.client.gui.narration.NarratedElementType (the real one cannot be had here): only what the stand-in's widgets use.
package net.minecraft.client.gui.narration;

/** What a narrated text is: the element's title or how to use it. */
public enum NarratedElementType {
    TITLE, USAGE
}
