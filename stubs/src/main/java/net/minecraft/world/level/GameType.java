// Stand-in for Minecraft's net.minecraft.world.level.GameType (the real one cannot be had here): the game modes, named as server.properties names them.
package net.minecraft.world.level;

import java.util.Locale;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    /** The mode of that name ("survival", "creative", ...), else the fallback. */
    public static GameType byName(String name, GameType fallback) {
        for (GameType type : values()) if (type.name().toLowerCase(Locale.ROOT).equals(name)) return type;
        return fallback;
    }
}
