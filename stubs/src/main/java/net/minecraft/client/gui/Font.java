// Stand-in for Minecraft's net.minecraft.client.gui.Font (the real one cannot be had here): only what the mod calls.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

/**
 * The text font: 9 px lines; a glyph advances 6 px (5 px of glyph and 1 px of space), narrow ones
 * less (i, l, t, space, punctuation) and a few wide ones 7. {@link #width} and the drawing use the
 * same advances, so measured text is drawn exactly that wide. Section-sign codes (the character
 * U+00A7 and a code) change the colour and take no room.
 */
public class Font {
    /** How far an ordinary glyph advances. */
    private static final int ADVANCE = 6;
    /** The width of one glyph of the AWT font the glyphs are drawn with. */
    private static final float GLYPH_WIDTH = 5.7F;
    /** From the top of a line to the baseline. */
    private static final int BASELINE = 7;

    private static final java.awt.Font GLYPHS = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 1)
            .deriveFont(9.5F);

    /** Set when the system has no usable font: glyphs are then drawn as boxes. */
    private static volatile boolean noSystemFont;

    public final int lineHeight = 9;

    public Font() {
    }

    // ---------------------------------------------------------------- measuring

    /** How far a glyph advances. */
    private static int advance(int codePoint) {
        if ("!',.:;i|".indexOf(codePoint) >= 0) return 2;
        if ("`l".indexOf(codePoint) >= 0) return 3;
        if (" I[]t".indexOf(codePoint) >= 0) return 4;
        if ("\"()*<>fk{}".indexOf(codePoint) >= 0) return 5;
        if ("@~".indexOf(codePoint) >= 0) return 7;
        return ADVANCE;
    }

    public int width(String text) {
        if (text == null) return 0;
        int width = 0;
        for (int i = 0; i < text.length(); ) {
            if (text.charAt(i) == '\u00a7') {
                i += 2;                              // the code after the sign takes no room either
                continue;
            }
            int codePoint = text.codePointAt(i);
            width += advance(codePoint);
            i += Character.charCount(codePoint);
        }
        return width;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    /** The longest start of the text that is at most maxWidth wide (codes kept, they take no room). */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int width = 0;
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\u00a7') {
                i = Math.min(text.length(), i + 2);
                continue;
            }
            int codePoint = text.codePointAt(i);
            if (width + advance(codePoint) > maxWidth) break;
            width += advance(codePoint);
            i += Character.charCount(codePoint);
        }
        return text.substring(0, i);
    }

    /**
     * Word-wraps the text to lines of at most maxWidth: breaks after the last space that fits (the
     * space is dropped), a word longer than a line is broken inside, and a line break in the text
     * always breaks. A colour code stays in force on the following lines.
     */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        Integer color = text.getColor();
        String carried = "";
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            while (true) {
                int cut = breakIndex(rest, maxWidth);
                if (cut >= rest.length()) {
                    lines.add(FormattedCharSequence.forward(carried + rest, color));
                    carried = activeCodes(carried + rest);
                    break;
                }
                String line = rest.substring(0, cut);
                boolean atSpace = rest.charAt(cut) == ' ';
                lines.add(FormattedCharSequence.forward(carried + line, color));
                carried = activeCodes(carried + line);
                rest = rest.substring(atSpace ? cut + 1 : cut);
            }
        }
        return lines;
    }

    /** Where a line of at most maxWidth ends in the text: its length if all fits. */
    private int breakIndex(String text, int maxWidth) {
        int width = 0;
        int lastSpace = -1;
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\u00a7') {
                i = Math.min(text.length(), i + 2);
                continue;
            }
            if (c == ' ' && width <= maxWidth) lastSpace = i;
            int codePoint = text.codePointAt(i);
            if (width + advance(codePoint) > maxWidth) {
                if (lastSpace > 0) return lastSpace;
                // a word longer than the line: break inside it, but keep at least one glyph
                return i == 0 ? Character.charCount(codePoint) : i;
            }
            width += advance(codePoint);
            i += Character.charCount(codePoint);
        }
        return text.length();
    }

    /** The codes that are in force at the end of the text (the last colour and any later format codes). */
    private static String activeCodes(String text) {
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i + 1 < text.length(); i++) {
            if (text.charAt(i) != '\u00a7') continue;
            char code = Character.toLowerCase(text.charAt(i + 1));
            ChatFormatting format = ChatFormatting.getByCode(code);
            if (format == ChatFormatting.RESET) {
                codes.setLength(0);
            } else if (format != null) {
                codes.setLength(0);                  // a colour replaces the earlier codes
                codes.append('\u00a7').append(code);
            } else if ("klmno".indexOf(code) >= 0) {
                codes.append('\u00a7').append(code);
            }
            i++;
        }
        return codes.toString();
    }

    // ---------------------------------------------------------------- world drawing

    /**
     * Draws text in the world. There is no GPU: a {@link MultiBufferSource.BufferSource} keeps the
     * text with its colour and transform. Returns the x after the text, as the real one does.
     */
    public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, Matrix4f matrix,
                           MultiBufferSource buffer, DisplayMode displayMode, int backgroundColor, int packedLightCoords) {
        if (buffer instanceof MultiBufferSource.BufferSource recorder) {
            recorder.addText(text, x, y, adjustColor(color), matrix);
        }
        return (int) x + width(text) + (dropShadow ? 1 : 0);
    }

    public enum DisplayMode {
        NORMAL
    }

    // ---------------------------------------------------------------- GUI drawing (used by GuiGraphics)

    /** A text colour whose alpha is (nearly) 0 means opaque, as in Minecraft. */
    static int adjustColor(int color) {
        return (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
    }

    /** The shadow colour of a text colour: a quarter of the brightness, same alpha. */
    static int shadowColor(int color) {
        return (color & 0xFCFCFC) >> 2 | color & 0xFF000000;
    }

    /** Draws text (with its codes) at x, y in the given colour; the graphics carry the transform and clip. */
    void drawText(Graphics2D g, String text, float x, float y, int color, boolean shadow) {
        if (shadow) paint(g, text, x + 1, y + 1, shadowColor(color), true);
        paint(g, text, x, y, color, false);
    }

    private void paint(Graphics2D g, String text, float x, float y, int baseColor, boolean isShadow) {
        int color = baseColor;
        int alpha = baseColor & 0xFF000000;
        float px = x;
        g.setFont(GLYPHS);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        for (int i = 0; i < text.length(); ) {
            char c = text.charAt(i);
            if (c == '\u00a7') {
                if (i + 1 < text.length()) {
                    ChatFormatting format = ChatFormatting.getByCode(text.charAt(i + 1));
                    if (format == ChatFormatting.RESET) {
                        color = baseColor;
                    } else if (format != null && format.getColor() != null) {
                        int rgb = format.getColor();
                        color = alpha | (isShadow ? shadowColor(rgb) & 0xFFFFFF : rgb);
                    }
                }
                i += 2;
                continue;
            }
            int codePoint = text.codePointAt(i);
            i += Character.charCount(codePoint);
            int advance = advance(codePoint);
            if (codePoint != ' ') {
                g.setColor(new Color(color, true));
                drawGlyph(g, codePoint, px, y, advance);
            }
            px += advance;
        }
    }

    /**
     * One glyph of the fixed-width AWT font, centred on the room it has (narrowed for narrow glyphs).
     * Without a usable system font (AWT throws an Error then) a filled box shows where it is.
     */
    private static void drawGlyph(Graphics2D g, int codePoint, float px, float y, int advance) {
        if (!noSystemFont) {
            AffineTransform saved = g.getTransform();
            try {
                String glyph = new String(Character.toChars(codePoint));
                g.translate(px + (advance - 1) / 2.0F, y + BASELINE);
                if (advance < ADVANCE) g.scale(Math.max(0.6F, advance / (float) ADVANCE), 1.0F);
                g.drawString(glyph, -GLYPH_WIDTH / 2, 0.0F);
                return;
            } catch (RuntimeException | Error noFont) {
                noSystemFont = true;
            } finally {
                g.setTransform(saved);
            }
        }
        g.fill(new Rectangle2D.Float(px, y + 1, advance - 1, BASELINE - 1));
    }
}
