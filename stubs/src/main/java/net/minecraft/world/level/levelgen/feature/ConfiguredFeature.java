// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.ConfiguredFeature (the real one cannot be had here): the "minecraft:ore" feature the data files use.
package net.minecraft.world.level.levelgen.feature;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/** An ore vein: up to size blocks around the position, each replacing a block that one of the targets accepts. */
public record ConfiguredFeature(List<Target> targets, int size, float discardChanceOnAirExposure) {
    public record Target(TagKey<Block> tag, Block block, BlockState state) {
        boolean accepts(BlockState there) {
            return tag != null ? there.is(tag) : there.is(block);
        }
    }

    /** Places the vein, inside this chunk only (so making a chunk never makes its neighbours). */
    public void place(LevelChunk chunk, RandomSource random, BlockPos center) {
        double radius = Math.max(1.0, Math.cbrt(size * 3.0 / (4.0 * Math.PI)) + 0.5);
        int r = (int) Math.ceil(radius);
        for (int i = 0; i < size; i++) {
            BlockPos p = center.offset(random.nextInt(2 * r + 1) - r, random.nextInt(2 * r + 1) - r, random.nextInt(2 * r + 1) - r);
            if (!inChunk(chunk, p)) continue;
            BlockState there = chunk.getBlockState(p);
            for (Target target : targets) {
                if (!target.accepts(there)) continue;
                if (discardChanceOnAirExposure > 0 && touchesAir(chunk, p) && random.nextFloat() < discardChanceOnAirExposure) break;
                chunk.setBlockStateRaw(p, target.state());
                break;
            }
        }
    }

    private static boolean inChunk(LevelChunk chunk, BlockPos p) {
        return p.getX() >> 4 == chunk.getPos().x && p.getZ() >> 4 == chunk.getPos().z;
    }

    private static boolean touchesAir(LevelChunk chunk, BlockPos p) {
        for (Direction d : Direction.values()) {
            BlockPos n = p.relative(d);
            if (inChunk(chunk, n) && chunk.getBlockState(n).isAir()) return true;
        }
        return false;
    }
}
