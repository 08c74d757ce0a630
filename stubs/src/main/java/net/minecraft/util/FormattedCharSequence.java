// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence (the real one cannot be had here): one line of coloured text.
package net.minecraft.util;

/** A line of text ready to draw, with its colour (null = default). */
public record FormattedCharSequence(String text, Integer color) {
    public static FormattedCharSequence forward(String text, Integer color) {
        return new FormattedCharSequence(text, color);
    }
}
