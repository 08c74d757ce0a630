// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox (the real one cannot be had here): only what the mod calls.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * A one-line text field: typed characters go in at the cursor while it has the focus; Backspace and
 * Delete remove, the arrow keys, Home and End move the cursor. A filter can refuse a new value, and the
 * responder hears every change. The stand-in has no text selection and no clipboard.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    /**
     * Always true in this stub, which has no way to change it, so the box is never read-only and
     * the uneditable colour is never used. Minecraft's EditBox can be made uneditable.
     */
    private final boolean isEditable = true;
    private int displayPos;
    private int cursorPos;
    private int textColor = 0xE0E0E0;
    private final int textColorUneditable = 0x707070;
    private Consumer<String> responder;
    private Predicate<String> filter = Objects::nonNull;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    /** Values the filter refuses are not taken (typed text, deletions and setValue alike). */
    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setMaxLength(int length) {
        this.maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            cursorPos = Math.min(cursorPos, value.length());
            onValueChange(value);
        }
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getValue() {
        return value;
    }

    /** Replaces the text (cut to the maximum length) if the filter takes it; the cursor goes to the end. */
    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        onValueChange(value);
    }

    /** Whether typed keys go to this box: visible, focused and editable. */
    public boolean canConsumeInput() {
        return isVisible() && isFocused() && isEditable;
    }

    // ---------------------------------------------------------------- input

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput()) return false;
        if (isAllowedChatCharacter(codePoint)) {
            insertText(Character.toString(codePoint));
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isActive() || !isFocused()) return false;
        // The modifiers are ignored, so each key moves or deletes one character at a time.
        // Minecraft's EditBox also selects with Shift, moves and deletes by word with Ctrl, and
        // handles select-all, copy, cut and paste.
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> deleteChars(-1);
            case GLFW.GLFW_KEY_DELETE -> deleteChars(1);
            case GLFW.GLFW_KEY_RIGHT -> cursorPos = Math.min(value.length(), cursorPos + 1);
            case GLFW.GLFW_KEY_LEFT -> cursorPos = Math.max(0, cursorPos - 1);
            case GLFW.GLFW_KEY_HOME -> cursorPos = 0;
            case GLFW.GLFW_KEY_END -> cursorPos = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    /** A click puts the cursor at the clicked character. */
    @Override
    public void onClick(double mouseX, double mouseY) {
        int offset = (int) Math.floor(mouseX) - getX();
        if (bordered) offset -= 4;
        String shown = font.plainSubstrByWidth(value.substring(displayPos), getInnerWidth());
        cursorPos = font.plainSubstrByWidth(shown, offset).length() + displayPos;
    }

    /** A text field makes no click sound. */
    @Override
    public void playDownSound(SoundManager handler) {
    }

    private void insertText(String text) {
        StringBuilder allowed = new StringBuilder();
        for (char c : text.toCharArray()) if (isAllowedChatCharacter(c)) allowed.append(c);
        int room = Math.max(0, maxLength - value.length());
        String insert = allowed.length() > room ? allowed.substring(0, room) : allowed.toString();
        String next = value.substring(0, cursorPos) + insert + value.substring(cursorPos);
        if (filter.test(next)) {
            value = next;
            cursorPos += insert.length();
            onValueChange(value);
        }
    }

    private void deleteChars(int count) {
        if (!isEditable || value.isEmpty()) return;
        int target = Math.max(0, Math.min(value.length(), cursorPos + count));
        int from = Math.min(target, cursorPos);
        int to = Math.max(target, cursorPos);
        if (from == to) return;
        String next = value.substring(0, from) + value.substring(to);
        if (filter.test(next)) {
            value = next;
            cursorPos = from;
            onValueChange(value);
        }
    }

    private void onValueChange(String newText) {
        if (responder != null) responder.accept(newText);
    }

    private static boolean isAllowedChatCharacter(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }

    private int getInnerWidth() {
        return bordered ? width - 8 : width;
    }

    // ---------------------------------------------------------------- drawing

    /** The frame (when bordered), the visible part of the text and, while focused, the cursor. */
    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!isVisible()) return;
        if (bordered) {
            g.fill(getX(), getY(), getX() + width, getY() + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            g.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, 0xFF000000);
        }
        scrollToCursor();
        int color = isEditable ? textColor : textColorUneditable;
        int cursorInView = cursorPos - displayPos;
        String shown = font.plainSubstrByWidth(value.substring(displayPos), getInnerWidth());
        boolean cursorShown = cursorInView >= 0 && cursorInView <= shown.length();
        int tx = bordered ? getX() + 4 : getX();
        int ty = bordered ? getY() + (height - 8) / 2 : getY();
        int end = tx;
        if (!shown.isEmpty()) {
            String before = cursorShown ? shown.substring(0, cursorInView) : shown;
            end = g.drawString(font, before, tx, ty, color, true);
        }
        boolean cursorInside = cursorPos < value.length() || value.length() >= maxLength;
        int cursorX = end;
        if (!cursorShown) {
            cursorX = cursorInView > 0 ? tx + width : tx;
        } else if (cursorInside) {
            cursorX = end - 1;
            end--;
        }
        if (!shown.isEmpty() && cursorShown && cursorInView < shown.length()) {
            g.drawString(font, shown.substring(cursorInView), end, ty, color, true);
        }
        // The cursor is drawn on every frame while the box is focused. Minecraft's EditBox makes
        // it blink.
        if (isFocused() && cursorShown) {
            if (cursorInside) {
                g.fill(cursorX, ty - 1, cursorX + 1, ty + 1 + font.lineHeight, 0xFFD0D0D0);
            } else {
                g.drawString(font, "_", cursorX, ty, color, true);
            }
        }
    }

    private void scrollToCursor() {
        displayPos = Math.min(displayPos, value.length());
        if (cursorPos < displayPos) displayPos = cursorPos;
        while (displayPos < cursorPos && font.width(value.substring(displayPos, cursorPos)) > getInnerWidth()) {
            displayPos++;
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, Component.translatable("narration.edit_box", getValue()));
    }
}
