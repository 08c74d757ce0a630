// Stand-in for Minecraft's net.minecraft.world.level.levelgen.placement.RepeatingPlacement (the real one cannot be had here): only what the mod calls.
package net.minecraft.world.level.levelgen.placement;

import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

/** The same position, count times. */
public abstract class RepeatingPlacement extends PlacementModifier {
    protected abstract int count(RandomSource random, BlockPos pos);

    @Override
    public Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos) {
        return IntStream.range(0, count(random, pos)).mapToObj(i -> pos);
    }
}
