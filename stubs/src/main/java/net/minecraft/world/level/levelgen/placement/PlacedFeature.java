// Stand-in for Minecraft's net.minecraft.world.level.levelgen.placement.PlacedFeature (the real one cannot be had here): only what the mod calls.
package net.minecraft.world.level.levelgen.placement;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/** A configured feature with the modifiers that say where it goes. */
public record PlacedFeature(ConfiguredFeature feature, List<PlacementModifier> placement) {
    /** Runs the modifiers from the chunk's corner, then places the feature at every position. */
    public void place(ServerLevel level, LevelChunk chunk, RandomSource random, BlockPos origin) {
        PlacementContext context = new PlacementContext(level);
        Stream<BlockPos> positions = Stream.of(origin);
        for (PlacementModifier modifier : placement) {
            positions = positions.flatMap(p -> modifier.getPositions(context, random, p));
        }
        positions.forEach(p -> feature.place(chunk, random, p));
    }
}
