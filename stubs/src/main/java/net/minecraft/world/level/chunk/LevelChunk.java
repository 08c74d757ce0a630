// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk (the real one cannot be had here): what the mod and the level call.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** 16 x 16 columns of block states in sections of 16 high, the block entities and a height map. */
public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final int minY;
    private final BlockState[][] sections;
    private final int[] motionBlocking = new int[256];
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
        this.minY = level.getMinBuildHeight();
        this.sections = new BlockState[level.getHeight() >> 4][];
        java.util.Arrays.fill(motionBlocking, minY);
    }

    public ChunkPos getPos() {
        return pos;
    }

    public Level getLevel() {
        return level;
    }

    public BlockState getBlockState(BlockPos p) {
        int y = p.getY() - minY;
        if (y < 0 || y >= sections.length << 4) return Blocks.AIR.defaultBlockState();
        BlockState[] section = sections[y >> 4];
        if (section == null) return Blocks.AIR.defaultBlockState();
        BlockState state = section[index(p.getX(), y, p.getZ())];
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    private static int index(int x, int y, int z) {
        return ((y & 15) << 8) | ((z & 15) << 4) | (x & 15);
    }

    /** Stores the state and keeps the height map; returns the state that was there. */
    public BlockState setBlockStateRaw(BlockPos p, BlockState state) {
        BlockState old = getBlockState(p);
        int y = p.getY() - minY;
        if (y < 0 || y >= sections.length << 4) return old;
        BlockState[] section = sections[y >> 4];
        if (section == null) {
            if (state.isAir()) return old;
            section = sections[y >> 4] = new BlockState[4096];
        }
        section[index(p.getX(), y, p.getZ())] = state;
        int column = ((p.getZ() & 15) << 4) | (p.getX() & 15);
        if (!state.isAir() && p.getY() + 1 > motionBlocking[column]) {
            motionBlocking[column] = p.getY() + 1;
        } else if (state.isAir() && p.getY() + 1 == motionBlocking[column]) {
            int top = p.getY();
            while (top > minY && getBlockState(new BlockPos(p.getX(), top - 1, p.getZ())).isAir()) top--;
            motionBlocking[column] = top;
        }
        return old;
    }

    /** The y above the highest motion-blocking block of the column (the lowest y when there is none). */
    public int getHeight(int x, int z) {
        return motionBlocking[((z & 15) << 4) | (x & 15)];
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }
}
