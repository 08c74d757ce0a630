// Stand-in for Minecraft's net.minecraft.locale.Language (the real one cannot be had here): the loaded lang entries.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

/** Translation keys to texts, filled from the lang files when the game loads. */
public final class Language {
    private static final Map<String, String> ENTRIES = new HashMap<>();

    private Language() {}

    public static void put(String key, String value) {
        ENTRIES.put(key, value);
    }

    public static String getOrDefault(String key) {
        return ENTRIES.getOrDefault(key, key);
    }

    public static boolean has(String key) {
        return ENTRIES.containsKey(key);
    }
}
