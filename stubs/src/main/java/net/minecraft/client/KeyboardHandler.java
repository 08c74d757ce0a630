// Stand-in for Minecraft's net.minecraft.client.KeyboardHandler (the real one cannot be had here): the way key input comes in, which the host calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;
import org.lwjgl.glfw.GLFW;

/**
 * Takes key events as GLFW reports them: an open screen gets them first; keys the screen does not
 * use, and every key while no screen is open, press or release the key mappings on that key.
 */
public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** A key event; action is GLFW_PRESS, GLFW_REPEAT or GLFW_RELEASE. */
    public void keyPress(long windowPointer, int key, int scanCode, int action, int modifiers) {
        InputConstants.setKeyDown(key, action != GLFW.GLFW_RELEASE);
        Screen screen = minecraft.screen;
        if (screen != null && action != GLFW.GLFW_RELEASE && screen.keyPressed(key, scanCode, modifiers)) {
            return;
        }
        if (action == GLFW.GLFW_PRESS && minecraft.screen == null) KeyMapping.click(InputConstants.getKey(key, scanCode));
    }

    /** A typed character goes to the open screen. */
    public void charTyped(long windowPointer, int codePoint, int modifiers) {
        Screen screen = minecraft.screen;
        if (screen == null) return;
        if (Character.isBmpCodePoint(codePoint)) {
            screen.charTyped((char) codePoint, modifiers);
        } else if (Character.isValidCodePoint(codePoint)) {
            screen.charTyped(Character.highSurrogate(codePoint), modifiers);
            screen.charTyped(Character.lowSurrogate(codePoint), modifiers);
        }
    }
}
