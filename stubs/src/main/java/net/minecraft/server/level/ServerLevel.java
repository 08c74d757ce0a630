// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel (the real one cannot be had here): what the mod calls, plus chunk generation and ticking.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/** A world on the server: generates its chunks, keeps forced chunks and ticks. */
public class ServerLevel extends Level {
    /** Terrain: deepslate below y 0, stone up to SURFACE - 1, air above. */
    public static final int SURFACE = 64;

    private final MinecraftServer server;
    private final List<PlacedFeature> features;
    private final LongSet forcedChunks = new LongOpenHashSet();
    private final List<ServerPlayer> players = new ArrayList<>();
    private int clearWeatherTime;
    private int rainTime;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType, List<PlacedFeature> features) {
        super(false, dimension, dimensionType, server.registryAccess());
        this.server = server;
        this.features = features;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public RecipeManager getRecipeManager() {
        return server.getRecipeManager();
    }

    public BlockPos getSharedSpawnPos() {
        // A fixed spawn at the origin on the surface, where the game reads the spawn position from
        // the level's saved data.
        return new BlockPos(0, SURFACE, 0);
    }

    /** Terrain, then the placed features of this dimension (ores) at the chunk's corner. */
    @Override
    protected void generate(LevelChunk chunk) {
        // Terrain is flat stone over deepslate with no chunk generator, and the features' random
        // source is seeded from the chunk position and feature count rather than a world seed, so
        // the same chunk always gets the same ores.
        BlockState stone = Blocks.STONE.defaultBlockState();
        BlockState deepslate = Blocks.DEEPSLATE.defaultBlockState();
        int x0 = chunk.getPos().getMinBlockX(), z0 = chunk.getPos().getMinBlockZ();
        for (int y = getMinBuildHeight(); y < SURFACE; y++) {
            BlockState fill = y < 0 ? deepslate : stone;
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) chunk.setBlockStateRaw(new BlockPos(x0 + x, y, z0 + z), fill);
            }
        }
        RandomSource random = RandomSource.create(chunk.getPos().toLong() * 31 + features.size());
        BlockPos origin = new BlockPos(x0, 0, z0);
        for (PlacedFeature feature : features) feature.place(this, chunk, random, origin);
    }

    public boolean setChunkForced(int x, int z, boolean forced) {
        long key = ChunkPos.asLong(x, z);
        if (forced) {
            getChunk(x, z);
            return forcedChunks.add(key);
        }
        return forcedChunks.remove(key);
    }

    public LongSet getForcedChunks() {
        return forcedChunks;
    }

    public void setDayTime(long time) {
        this.dayTime = time;
    }

    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.clearWeatherTime = clearTime;
        this.rainTime = weatherTime;
        this.raining = raining;
        this.thundering = thundering;
    }

    public List<ServerPlayer> players() {
        return players;
    }

    /** One game tick: time, weather timers, block entities, then entities. */
    public void tick() {
        gameTime++;
        dayTime++;
        if (clearWeatherTime > 0 && --clearWeatherTime == 0) raining = thundering = false;
        if (rainTime > 0 && --rainTime == 0) raining = thundering = false;
        tickBlockEntities();
        for (Entity entity : getAllEntities()) entity.tick();
        for (ServerPlayer player : List.copyOf(players)) player.tick();
    }
}
