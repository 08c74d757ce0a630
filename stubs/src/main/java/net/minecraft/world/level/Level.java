// Stand-in for Minecraft's net.minecraft.world.level.Level (the real one cannot be had here): what the mod calls, with the game's block life cycle.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapability;

/**
 * A world: chunks made on demand, block entities with their tickers, item entities, time and weather.
 * setBlock follows the game's order: the old state's onRemove (which by default removes the block
 * entity), the new state's onPlace, then the block entity (made at once; its onLoad runs with the
 * next block entity tick), then the client update (flag 2), neighbour updates (flag 1) and
 * neighbour shapes (unless flag 16).
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    public final RandomSource random = RandomSource.create();
    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final RegistryAccess registryAccess;
    private final Long2ObjectOpenHashMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();
    private final Map<BlockPos, Runnable> tickers = new LinkedHashMap<>();
    private final List<BlockEntity> freshBlockEntities = new ArrayList<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final Long2ObjectOpenHashMap<List<Entity>> entitiesByChunk = new Long2ObjectOpenHashMap<>();
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    protected boolean thundering;

    protected Level(boolean isClientSide, ResourceKey<Level> dimension, DimensionType dimensionType, RegistryAccess registryAccess) {
        this.isClientSide = isClientSide;
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.registryAccess = registryAccess;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public abstract RecipeManager getRecipeManager();

    public MinecraftServer getServer() {
        return null;
    }

    public FeatureFlagSet enabledFeatures() {
        return FeatureFlagSet.VANILLA;
    }

    public int getMinBuildHeight() {
        return dimensionType().minY();
    }

    public int getHeight() {
        return dimensionType().height();
    }

    public int getMaxBuildHeight() {
        return getMinBuildHeight() + getHeight();
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight();
    }

    // ---- chunks ----

    /** The chunk, made (and generated) when it does not exist yet. */
    public LevelChunk getChunk(int x, int z) {
        long key = ChunkPos.asLong(x, z);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = new LevelChunk(this, new ChunkPos(x, z));
            chunks.put(key, chunk);
            generate(chunk);
        }
        return chunk;
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** Fills a new chunk; a plain level leaves it empty. */
    protected void generate(LevelChunk chunk) {
    }

    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && chunks.containsKey(ChunkPos.asLong(pos));
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.VOID_AIR.defaultBlockState();
        return getChunkAt(pos).getBlockState(pos);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.setBlockStateRaw(pos, state);
        if (old == state) return false;
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        if (!isClientSide) {
            old.onRemove(this, pos, state, moved);
        } else if (!old.is(state.getBlock())) {
            removeBlockEntity(pos);
        }
        if (chunk.getBlockState(pos) != state) return true;
        BlockEntity existing = chunk.getBlockEntities().get(pos);
        if (existing != null && (!state.hasBlockEntity() || !existing.getType().isValid(state))) removeBlockEntity(pos);
        if (!isClientSide) state.onPlace(this, pos, old, moved);
        if (chunk.getBlockState(pos) != state) return true;
        if (state.hasBlockEntity()) {
            BlockEntity be = chunk.getBlockEntities().get(pos);
            if (be == null) {
                createBlockEntity(pos, state);
            } else {
                be.setBlockState(state);
                updateTicker(be);
            }
        }
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, old.getBlock());
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0) updateNeighbourShapes(pos, state, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS));
        return true;
    }

    /** Each neighbour may change its own state because this one changed. */
    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags) {
        for (Direction dir : Direction.values()) {
            BlockPos other = pos.relative(dir);
            BlockState neighbour = getBlockState(other);
            BlockState updated = neighbour.updateShape(dir.getOpposite(), state, this, other, pos);
            if (updated != neighbour) {
                if (updated.isAir() && !neighbour.isAir()) destroyBlock(other, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0);
                else setBlock(other, updated, flags);
            }
        }
    }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | (movedByPiston ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    /** Breaks the block, dropping what its loot table gives when drop is set. */
    public boolean destroyBlock(BlockPos pos, boolean drop) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop) Block.dropResources(state, this, pos, state.hasBlockEntity() ? getBlockEntity(pos) : null);
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    // ---- block entities ----

    /** The block entity at the position; made at once when the block has one and it is missing. */
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return null;
        LevelChunk chunk = getChunkAt(pos);
        BlockEntity be = chunk.getBlockEntities().get(pos);
        if (be == null) {
            BlockState state = chunk.getBlockState(pos);
            if (state.hasBlockEntity()) be = createBlockEntity(pos, state);
        }
        return be;
    }

    private BlockEntity createBlockEntity(BlockPos pos, BlockState state) {
        BlockEntity be = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
        if (be != null) addBlockEntity(be);
        return be;
    }

    /** Puts a block entity into the level (replacing one there); its onLoad runs with the next block entity tick, on a client at once. */
    public void addBlockEntity(BlockEntity be) {
        LevelChunk chunk = getChunkAt(be.getBlockPos());
        BlockEntity old = chunk.getBlockEntities().put(be.getBlockPos(), be);
        if (old != null && old != be) old.setRemoved();
        be.setLevel(this);
        be.clearRemoved();
        updateTicker(be);
        if (isClientSide) be.onLoad();
        else freshBlockEntities.add(be);
        invalidateCapabilities(be.getBlockPos());
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = getChunkAt(pos).getBlockEntities().remove(pos);
        tickers.remove(pos);
        if (be != null) {
            be.setRemoved();
            invalidateCapabilities(pos);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void updateTicker(BlockEntity be) {
        BlockState state = be.getBlockState();
        BlockEntityTicker ticker = state.getBlock() instanceof EntityBlock eb ? eb.getTicker(this, state, be.getType()) : null;
        if (ticker == null) {
            tickers.remove(be.getBlockPos());
        } else {
            tickers.put(be.getBlockPos(), () -> {
                if (!be.isRemoved() && getChunkAt(be.getBlockPos()).getBlockEntities().get(be.getBlockPos()) == be) {
                    ticker.tick(this, be.getBlockPos(), be.getBlockState(), be);
                }
            });
        }
    }

    /** Runs the onLoad of the block entities added since the last call, then every block entity ticker once. */
    protected void tickBlockEntities() {
        List<BlockEntity> fresh = new ArrayList<>(freshBlockEntities);
        freshBlockEntities.clear();
        for (BlockEntity be : fresh) if (!be.isRemoved()) be.onLoad();
        for (Runnable ticker : new ArrayList<>(tickers.values())) ticker.run();
    }

    /** A block entity's data changed; the stand-in keeps the world in memory, so nothing is written. */
    public void blockEntityChanged(BlockPos pos) {
    }

    /** Tells watching clients about a block change; a plain level has none. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    // ---- redstone and neighbours ----

    public void updateNeighborsAt(BlockPos pos, Block block) {
        for (Direction dir : Direction.values()) {
            BlockPos other = pos.relative(dir);
            getBlockState(other).handleNeighborChanged(this, other, block, pos, false);
        }
    }

    /** The signal that the block at pos sends in the given direction. */
    public int getSignal(BlockPos pos, Direction direction) {
        return getBlockState(pos).getSignal(this, pos, direction);
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction dir : Direction.values()) {
            if (getSignal(pos.relative(dir), dir) > 0) return true;
        }
        return false;
    }

    // ---- entities ----

    /** Entities are kept by the chunk they are in, so a lookup only reads the chunks its box touches. */
    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        entitiesByChunk.computeIfAbsent(ChunkPos.asLong(entity.blockPosition()), k -> new ArrayList<>()).add(entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
        List<Entity> inChunk = entitiesByChunk.get(ChunkPos.asLong(entity.blockPosition()));
        if (inChunk != null) inChunk.remove(entity);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        List<T> out = new ArrayList<>();
        for (int cx = (int) Math.floor(box.minX) >> 4; cx <= (int) Math.floor(box.maxX) >> 4; cx++) {
            for (int cz = (int) Math.floor(box.minZ) >> 4; cz <= (int) Math.floor(box.maxZ) >> 4; cz++) {
                for (Entity e : entitiesByChunk.getOrDefault(ChunkPos.asLong(cx, cz), List.of())) {
                    if (type.isInstance(e) && e.isAlive() && box.contains(e.getX(), e.getY(), e.getZ())) out.add(type.cast(e));
                }
            }
        }
        return out;
    }

    public List<Entity> getAllEntities() {
        return new ArrayList<>(entities);
    }

    /** The stand-in has no audio device: a sound is a no-op. */
    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    // ---- time, weather, height ----

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public boolean isRaining() {
        return raining;
    }

    public boolean isThundering() {
        return thundering;
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        return getChunk(x >> 4, z >> 4).getHeight(x, z);
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    // ---- capabilities ----

    /** Asks the providers registered for the block there; null when the capability is absent. */
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        BlockState state = getBlockState(pos);
        BlockEntity be = state.hasBlockEntity() ? getBlockEntity(pos) : null;
        return capability.getCapability(this, pos, state, be, context);
    }

    /** Capabilities are looked up fresh on every call, so there is no cache to clear. */
    public void invalidateCapabilities(BlockPos pos) {
    }
}
