// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics (the real one cannot be had here): only what the mod calls.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;

/**
 * Draws the GUI into a {@link BufferedImage} (headless AWT). Coordinates are GUI pixels; the image has
 * guiScale image pixels per GUI pixel. Colours are ARGB; a fill with alpha 0 draws nothing, while a
 * text colour with alpha 0 is drawn opaque, as in Minecraft. There are no textures: items are plain
 * coloured squares with the first letter of their name, and sprites are plain rectangles.
 */
public class GuiGraphics {
    private static final int TOOLTIP_BACKGROUND = 0xF0100010;
    private static final int TOOLTIP_BORDER_TOP = 0x505000FF;
    private static final int TOOLTIP_BORDER_BOTTOM = 0x5028007F;

    private final BufferedImage target;
    private final int guiScale;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    /** Stand-in constructor: draws into target, guiScale image pixels per GUI pixel. */
    public GuiGraphics(BufferedImage target, int guiScale) {
        this.target = target;
        this.guiScale = Math.max(1, guiScale);
    }

    public int guiWidth() {
        return target.getWidth() / guiScale;
    }

    public int guiHeight() {
        return target.getHeight() / guiScale;
    }

    public PoseStack pose() {
        return pose;
    }

    // ---------------------------------------------------------------- rectangles

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        if ((color >>> 24) == 0) return;
        Graphics2D g = begin();
        g.setColor(new Color(color, true));
        g.fill(rect(minX, minY, maxX, maxY));
        g.dispose();
    }

    /** A fill that runs from colorFrom at the top to colorTo at the bottom. */
    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        if ((colorFrom >>> 24) == 0 && (colorTo >>> 24) == 0) return;
        Graphics2D g = begin();
        Rectangle2D r = rect(x1, y1, x2, y2);
        g.setPaint(new GradientPaint(0, (float) r.getMinY(), new Color(colorFrom, true),
                0, (float) r.getMaxY(), new Color(colorTo, true)));
        g.fill(r);
        g.dispose();
    }

    /** A sprite: there are no textures, so a plain dark rectangle with a light edge. */
    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        fill(x, y, x + width, y + height, 0xFF8B8B8B);
        fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF2B2B2B);
    }

    /** A tinted atlas sprite: there are no textures, so a plain rectangle in the tint colour. */
    public void blit(int x, int y, int blitOffset, int width, int height, TextureAtlasSprite sprite,
                     float red, float green, float blue, float alpha) {
        int color = channel(alpha) << 24 | channel(red) << 16 | channel(green) << 8 | channel(blue);
        fill(x, y, x + width, y + height, color);
    }

    private static int channel(float value) {
        return Math.max(0, Math.min(255, Math.round(value * 255.0F)));
    }

    // ---------------------------------------------------------------- clipping

    /** Clips all drawing to the rectangle (intersected with the clip already in force) until disableScissor. */
    public void enableScissor(int minX, int minY, int maxX, int maxY) {
        Rectangle r = new Rectangle(minX, minY, Math.max(0, maxX - minX), Math.max(0, maxY - minY));
        if (!scissors.isEmpty()) r = r.intersection(scissors.peekLast());
        if (r.width < 0 || r.height < 0) r = new Rectangle(minX, minY, 0, 0);
        scissors.addLast(r);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.removeLast();
    }

    // ---------------------------------------------------------------- text

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) return 0;
        int c = Font.adjustColor(color);
        Graphics2D g = begin();
        font.drawText(g, text, x, y, c, dropShadow);
        g.dispose();
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        int c = text.color() == null ? color : (Font.adjustColor(color) & 0xFF000000) | text.color();
        return drawString(font, text.text(), x, y, c, dropShadow);
    }

    /** A component with its parts, each in its own colour (or the colour of the part it is in). */
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        int alpha = Font.adjustColor(color) & 0xFF000000;
        return drawParts(font, text, x, y, color, alpha, dropShadow);
    }

    private int drawParts(Font font, Component part, int x, int y, int color, int alpha, boolean dropShadow) {
        int c = part.getColor() == null ? color : alpha | part.getColor();
        String own = part instanceof MutableComponent m ? m.ownText() : null;
        int end = x;
        if (own == null) {
            // a component of another kind: its whole text in its colour
            return drawString(font, part.getString(), x, y, c, dropShadow);
        }
        if (!own.isEmpty()) end = drawString(font, own, end, y, c, dropShadow) - (dropShadow ? 1 : 0);
        for (Component sibling : part.getSiblings()) {
            end = drawParts(font, sibling, end, y, c, alpha, dropShadow) - (dropShadow ? 1 : 0);
        }
        return end + (dropShadow ? 1 : 0);
    }

    // ---------------------------------------------------------------- items

    /**
     * An item: a 16x16 square in a colour of its own (from its id) with the first letter of its
     * name. An empty stack draws nothing.
     */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        int rgb = itemColor(stack);
        fill(x, y, x + 16, y + 16, 0xFF000000 | darker(rgb));
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | rgb);
        String name = stack.getHoverName().getString().strip();
        if (!name.isEmpty()) {
            String letter = new String(Character.toChars(Character.toUpperCase(name.codePointAt(0))));
            drawString(Minecraft.getInstance().font, letter, x + 5, y + 4, 0xFFFFFFFF, true);
        }
    }

    /** As renderItem: the stand-in draws no entity-dependent parts anyway. */
    public void renderFakeItem(ItemStack stack, int x, int y) {
        renderItem(stack, x, y);
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        renderItemDecorations(font, stack, x, y, null);
    }

    /**
     * The count (or the given text) at the lower right of the item, and the durability bar of a
     * damaged item. A count of 1 shows no number unless a text is given.
     */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, String text) {
        if (stack.isEmpty()) return;
        if (stack.getCount() != 1 || text != null) {
            String s = text == null ? String.valueOf(stack.getCount()) : text;
            drawString(font, s, x + 19 - 2 - font.width(s), y + 6 + 3, 0xFFFFFF, true);
        }
        if (stack.isDamaged() && stack.getMaxDamage() > 0) {
            int damage = stack.getDamageValue();
            int max = stack.getMaxDamage();
            int barWidth = Math.round(13.0F - damage * 13.0F / max);
            float health = Math.max(0.0F, (max - (float) damage) / max);
            int barColor = Color.HSBtoRGB(health / 3.0F, 1.0F, 1.0F) & 0xFFFFFF;
            fill(x + 2, y + 13, x + 15, y + 15, 0xFF000000);
            fill(x + 2, y + 13, x + 2 + barWidth, y + 14, 0xFF000000 | barColor);
        }
    }

    private static int itemColor(ItemStack stack) {
        int hash = stack.getItem().getDescriptionId().hashCode();
        float hue = ((hash & 0x7FFFFFFF) % 360) / 360.0F;
        return Color.HSBtoRGB(hue, 0.55F, 0.70F) & 0xFFFFFF;
    }

    private static int darker(int rgb) {
        return (rgb & 0xFEFEFE) >> 1;
    }

    // ---------------------------------------------------------------- tooltips

    /** The item's tooltip (name and hover text) at the mouse. */
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        renderComponentTooltip(font, Screen.getTooltipFromItem(Minecraft.getInstance(), stack), mouseX, mouseY);
    }

    /**
     * A tooltip box with the lines, right of and above the mouse, moved left or up where it would
     * leave the screen. The first line is set 2 px apart from the rest.
     */
    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) return;
        int width = 0;
        for (Component line : lines) width = Math.max(width, font.width(line));
        int height = lines.size() == 1 ? 8 : 10 * lines.size();
        int x = mouseX + 12;
        int y = mouseY - 12;
        if (x + width > guiWidth()) x = Math.max(mouseX - 24 - width, 4);
        if (y + height + 3 > guiHeight()) y = guiHeight() - height - 3;

        int bx = x - 3;
        int by = y - 3;
        int bw = width + 6;
        int bh = height + 6;
        fill(bx, by - 1, bx + bw, by, TOOLTIP_BACKGROUND);
        fill(bx, by + bh, bx + bw, by + bh + 1, TOOLTIP_BACKGROUND);
        fill(bx, by, bx + bw, by + bh, TOOLTIP_BACKGROUND);
        fill(bx - 1, by, bx, by + bh, TOOLTIP_BACKGROUND);
        fill(bx + bw, by, bx + bw + 1, by + bh, TOOLTIP_BACKGROUND);
        fillGradient(bx, by + 1, bx + 1, by + bh - 1, TOOLTIP_BORDER_TOP, TOOLTIP_BORDER_BOTTOM);
        fillGradient(bx + bw - 1, by + 1, bx + bw, by + bh - 1, TOOLTIP_BORDER_TOP, TOOLTIP_BORDER_BOTTOM);
        fill(bx, by, bx + bw, by + 1, TOOLTIP_BORDER_TOP);
        fill(bx, by + bh - 1, bx + bw, by + bh, TOOLTIP_BORDER_BOTTOM);

        int ly = y;
        for (int i = 0; i < lines.size(); i++) {
            drawString(font, lines.get(i), x, ly, 0xFFFFFFFF, true);
            ly += 10 + (i == 0 ? 2 : 0);
        }
    }

    // ---------------------------------------------------------------- drawing state

    /** Graphics for one drawing call: the clip in force, the GUI scale and the pose. */
    private Graphics2D begin() {
        Graphics2D g = target.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
        Rectangle clip = scissors.peekLast();
        if (clip != null) {
            g.setClip(clip.x * guiScale, clip.y * guiScale, clip.width * guiScale, clip.height * guiScale);
        }
        g.scale(guiScale, guiScale);
        Matrix4f m = pose.last().pose();
        g.transform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        return g;
    }

    private static Rectangle2D rect(int x1, int y1, int x2, int y2) {
        int minX = Math.min(x1, x2);
        int minY = Math.min(y1, y2);
        return new Rectangle2D.Float(minX, minY, Math.max(x1, x2) - minX, Math.max(y1, y2) - minY);
    }
}
