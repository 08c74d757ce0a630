// Stand-in for Mojang's com.mojang.blaze3d.platform.InputConstants (the real one cannot be had here): only what the mod and the stand-in's screens call.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.lwjgl.glfw.GLFW;

/** Keys by type and code, and which keys are held. */
public class InputConstants {
    public static final int KEY_H = GLFW.GLFW_KEY_H;

    /** The key of no key (code -1). */
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    /** Keys held down. The real class asks GLFW; here KeyboardHandler reports presses and releases. */
    private static final Set<Integer> HELD = ConcurrentHashMap.newKeySet();

    private InputConstants() {
    }

    /** The key for a key code, or for the scan code when the key code is unknown (-1). */
    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == UNKNOWN.getValue() ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    /** Whether the key is held. The window handle is not used: the stand-in has one window. */
    public static boolean isKeyDown(long window, int key) {
        return HELD.contains(key);
    }

    /** Stand-in only: where GLFW's key state comes from (set by KeyboardHandler.keyPress). */
    public static void setKeyDown(int key, boolean down) {
        if (down) HELD.add(key); else HELD.remove(key);
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        /** The one Key object of this type and code. */
        public synchronized Key getOrCreate(int code) {
            return keys.computeIfAbsent(code, c -> new Key(this, c));
        }
    }

    /** A key or mouse button; one object per type and code, so keys compare by identity. */
    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            return type + ":" + value;
        }
    }
}
