// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Heightmap (the real one cannot be had here): only what the mod calls.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        /** The highest block that blocks motion (anything but air). */
        MOTION_BLOCKING;
    }
}
