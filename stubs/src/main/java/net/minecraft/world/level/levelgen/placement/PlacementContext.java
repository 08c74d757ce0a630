// Stand-in for Minecraft's net.minecraft.world.level.levelgen.placement.PlacementContext (the real one cannot be had here): the level a feature is placed in.
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.server.level.ServerLevel;

public record PlacementContext(ServerLevel level) {
}
