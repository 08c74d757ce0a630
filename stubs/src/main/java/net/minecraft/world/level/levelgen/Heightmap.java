// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Heightmap (the real one cannot be had here): only what the mod calls.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        /** The highest block that blocks motion (anything but air). */
        MOTION_BLOCKING;

        public boolean isOpaque(BlockState state) {
            return !state.isAir();
        }
    }
}
