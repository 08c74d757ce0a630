// Stand-in for Minecraft's net.minecraft.client.KeyMapping (the real one cannot be had here): only what the mod and the stand-in's input handling call.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

/**
 * A named key binding. Pressing its key while no screen is open counts a click, which
 * {@link #consumeClick()} takes back one at a time. Like the real one, a mapping is known to the
 * input handling from the moment it is made; RegisterKeyMappingsEvent adds it to the options.
 */
public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();

    private final String name;
    private final String category;
    private final InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.key = type.getOrCreate(keyCode);
        synchronized (KeyMapping.class) {
            ALL.put(name, this);
            MAP.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
        }
    }

    /** A press of the key: one more click for every mapping on it. */
    public static synchronized void click(InputConstants.Key key) {
        for (KeyMapping mapping : MAP.getOrDefault(key, List.of())) mapping.clickCount++;
    }

    /** Releases every mapping (when a screen opens). */
    public static synchronized void releaseAll() {
        for (KeyMapping mapping : ALL.values()) mapping.release();
    }

    /** Takes back one click: true once per press. */
    public synchronized boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    private void release() {
        clickCount = 0;
    }

    /** Whether a key event (key code, or scan code when the key code is unknown) is this mapping's key. */
    public boolean matches(int keysym, int scancode) {
        if (keysym == InputConstants.UNKNOWN.getValue()) {
            return key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scancode;
        }
        return key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keysym;
    }

    @Override
    public String toString() {
        return "KeyMapping[" + name + " " + key + " in " + category + "]";
    }
}
