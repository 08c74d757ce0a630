package de.dratalix.quantumstorage.block;

import de.dratalix.quantumstorage.block.entity.CableBlockEntity;
import de.dratalix.quantumstorage.item.CableItem;
import de.dratalix.quantumstorage.network.NetworkManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.capabilities.Capabilities;

/**
 * Kabel mit bis zu drei Kanälen (Items, Energie, Flüssigkeit). Jeder gesteckte
 * Kanal ist eine eigene Ader. Verbunden wird mit Netzwerkblöcken und, bei
 * gestecktem Energie- oder Flüssigkeitskanal, mit passenden Speichern.
 */
public class CableBlock extends Block implements EntityBlock {
    /** Item-Kanal gesteckt. */
    public static final BooleanProperty ITEMS = BooleanProperty.create("items");
    /** Stufe des Energiekanals: 0 = fehlt, 1–5 = Stufe. */
    public static final IntegerProperty ENERGY_TIER = IntegerProperty.create("energy_tier", 0, 5);
    /** Stufe des Flüssigkeitskanals: 0 = fehlt, 1–5 = Stufe. */
    public static final IntegerProperty FLUID_TIER = IntegerProperty.create("fluid_tier", 0, 5);

    /**
     * Die Kanäle eines Kabels mit ihrem serialisierten Namen
     * ("item"/"power"/"fluid").
     */
    public enum Channel {
        /**
         * Ordinal order ITEM, ENERGY, FLUID matches bits 1, 2 and 4 in channelSet. The serialized
         * name of ENERGY is "power".
         */
        ITEM("item"),
        ENERGY("power"),
        FLUID("fluid");

        private final String name;

        Channel(String name) {
            this.name = name;
        }

        public String getSerializedName() {
            return name;
        }
    }

    /**
     * Höhenfenster der Adern in Pixeln, je nach Anzahl der gesteckten Kanäle.
     */
    public static final int[] SINGLE = { 6, 10 };
    /**
     * Every window is 4 pixels tall. Windows within one count never overlap.
     */
    public static final int[] DUO_LOW = { 3, 7 };
    public static final int[] DUO_HIGH = { 9, 13 };
    public static final int[] TRIO_LOW = { 1, 5 };
    public static final int[] TRIO_MID = { 6, 10 };
    public static final int[] TRIO_HIGH = { 11, 15 };

    /** Höhenfenster der Ader mit Rang {@code rank} bei {@code count} Kanälen. */
    public static int[] slotFor(int count, int rank) {
        // A count of 0 or above 3 falls to the three-channel case. For example, energy plus fluid
        // gives count 2: energy (rank 0) takes 3 to 7, fluid (rank 1) takes 9 to 13.
        return switch (count) {
            case 1 -> SINGLE;
            case 2 -> rank == 0 ? DUO_LOW : DUO_HIGH;
            default -> rank == 0 ? TRIO_LOW : rank == 1 ? TRIO_MID : TRIO_HIGH;
        };
    }

    /** Alle Umrisse, vorab: [Kanalbelegung 0–7][Seitenmaske 0–63]. */
    private static final VoxelShape[][] SHAPES = new VoxelShape[8][64];
    static {
        for (int set = 0; set < 8; set++) {
            int count = Integer.bitCount(set);
            for (int mask = 0; mask < 64; mask++) {
                VoxelShape shape = Shapes.empty();
                int rank = 0;
                // Bits are walked from low to high, so the lower channel always gets the lower
                // window.
                for (int bit = 0; bit < 3; bit++) {
                    if ((set & (1 << bit)) != 0) {
                        shape = Shapes.or(shape, strand(slotFor(count, rank), mask));
                        rank++;
                    }
                }
                // Ohne Kanal bleibt der mittlere Stab.
                if (count == 0) shape = strand(SINGLE, mask);
                SHAPES[set][mask] = shape;
            }
        }
    }

    /**
     * Umriss einer Ader: Mittelstück plus ein Arm je verbundener Seite.
     */
    private static VoxelShape strand(int[] slot, int mask) {
        int a = slot[0];
        int b = slot[1];
        // The core is always x/z 6 to 10. Only its height follows the window.
        VoxelShape shape = Block.box(6, a, 6, 10, b, 10);
        // Bit per Direction ordinal, as in maskOf. The DOWN and UP arms fill from the window to
        // the block edge. The horizontal arms keep the window's height.
        if ((mask & (1 << Direction.DOWN.ordinal())) != 0) shape = Shapes.or(shape, Block.box(6, 0, 6, 10, a, 10));
        if ((mask & (1 << Direction.UP.ordinal())) != 0) shape = Shapes.or(shape, Block.box(6, b, 6, 10, 16, 10));
        if ((mask & (1 << Direction.NORTH.ordinal())) != 0) shape = Shapes.or(shape, Block.box(6, a, 0, 10, b, 6));
        if ((mask & (1 << Direction.SOUTH.ordinal())) != 0) shape = Shapes.or(shape, Block.box(6, a, 10, 10, b, 16));
        if ((mask & (1 << Direction.WEST.ordinal())) != 0) shape = Shapes.or(shape, Block.box(0, a, 6, 6, b, 10));
        if ((mask & (1 << Direction.EAST.ordinal())) != 0) shape = Shapes.or(shape, Block.box(10, a, 6, 16, b, 10));
        return shape;
    }

    public static boolean hasItems(BlockState state) {
        // The hasProperty guards let these helpers take any block state. For non-cable states they
        // answer false or 0.
        return state.hasProperty(ITEMS) && state.getValue(ITEMS);
    }

    /** Energiekanal-Stufe des Kabels – 0 heißt ohne Kanal. */
    public static int energyTier(BlockState state) {
        return state.hasProperty(ENERGY_TIER) ? state.getValue(ENERGY_TIER) : 0;
    }

    /** Flüssigkeitskanal-Stufe des Kabels – 0 heißt ohne Kanal. */
    public static int fluidTier(BlockState state) {
        return state.hasProperty(FLUID_TIER) ? state.getValue(FLUID_TIER) : 0;
    }

    public static boolean has(BlockState state, Channel channel) {
        return switch (channel) {
            case ITEM -> hasItems(state);
            case ENERGY -> energyTier(state) > 0;
            case FLUID -> fluidTier(state) > 0;
        };
    }

    /**
     * Kanalbelegung als Maske (Kanal-Index als Bit, wie in {@link Channel}) –
     * schlüsselt die Umrisse vorab.
     */
    public static int channelSet(BlockState state) {
        int bits = 0;
        // Values 1, 2 and 4 are the keys of the first SHAPES index.
        if (hasItems(state)) bits |= 1;
        if (energyTier(state) > 0) bits |= 2;
        if (fluidTier(state) > 0) bits |= 4;
        return bits;
    }

    /** Anzahl belegter Kanäle (0–3). */
    public static int channelCount(BlockState state) {
        return Integer.bitCount(channelSet(state));
    }

    /** Setzt den Kanal auf den Zustand; Stufen werden auf 1–5 begrenzt. */
    public static BlockState with(BlockState state, Channel channel, int tier) {
        return switch (channel) {
            case ITEM -> state.setValue(ITEMS, true);
            // Tiers are clamped: 0 becomes 1, 9 becomes 5. with() therefore never removes a
            // channel; that is without()'s job.
            case ENERGY -> state.setValue(ENERGY_TIER, Math.max(1, Math.min(5, tier)));
            case FLUID -> state.setValue(FLUID_TIER, Math.max(1, Math.min(5, tier)));
        };
    }

    /** Nimmt den Kanal weg. */
    public static BlockState without(BlockState state, Channel channel) {
        return switch (channel) {
            case ITEM -> state.setValue(ITEMS, false);
            case ENERGY -> state.setValue(ENERGY_TIER, 0);
            case FLUID -> state.setValue(FLUID_TIER, 0);
        };
    }

    public CableBlock(BlockBehaviour.Properties properties) {
        super(properties);
        BlockState state = this.stateDefinition.any();
        // All six side flags start false. Connections come from getStateForPlacement.
        for (Direction dir : Direction.values()) state = state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(dir), false);
        // Standard: nur der Item-Kanal, keine Seite verbunden.
        this.registerDefaultState(state.setValue(ITEMS, true).setValue(ENERGY_TIER, 0).setValue(FLUID_TIER, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All nine properties feed getShape. A missing one makes getValue throw.
        builder.add(PipeBlock.DOWN, PipeBlock.UP, PipeBlock.NORTH, PipeBlock.SOUTH, PipeBlock.WEST, PipeBlock.EAST,
                ITEMS, ENERGY_TIER, FLUID_TIER);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CableBlockEntity(pos, state);
    }

    /** Tickt nur mit Energie- oder Flüssigkeitskanal – Itemkabel brauchen keinen Takt. */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.isClientSide()) return null;
        // A cable with only items gets no ticker at all. The decision follows the state passed in.
        if (energyTier(state) == 0 && fluidTier(state) == 0) return null;
        return (lvl, pos, st, be) -> {
            if (be instanceof CableBlockEntity cable) CableBlockEntity.serverTick(lvl, pos, st, cable);
        };
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        if (!level.isClientSide()) NetworkManager.onNodeAdded(level, pos);
    }

    /** Ein Kabel-Item ersetzt den Block nur, wenn es einen noch fehlenden Kanal bringt. */
    @Override
    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        // Returning true lets a cable item merge into this position, but only for a channel that
        // is still missing. Any other item never replaces the cable.
        if (context.getItemInHand().getItem() instanceof CableItem cable) {
            return !has(state, cable.getChannel());
        }
        return false;
    }

    /**
     * Blöcke, die zum Netzwerk gehören und mit Kabeln verbinden.
     */
    public static boolean isNetworkBlock(BlockState state) {
        Block block = state.getBlock();
        return block instanceof CableBlock
                || block instanceof ControllerBlock
                || block instanceof DriveRackBlock
                || block instanceof AccessTerminalBlock
                || block instanceof RedstoneClockBlock
                || block instanceof LevelEmitterBlock
                || block instanceof IoPortBlock
                || block instanceof StorageMonitorBlock
                || block instanceof BusBlock;
    }

    /**
     * Verbindet das Kabel zur Seite {@code dir}? Netzwerkblöcke immer, außer Bus
     * und Monitor an der Seite, auf die ihr FACING zeigt; sonst Energie- bzw.
     * Flüssigkeitsspeicher, wenn der <b>eigene</b> passende Kanal gesteckt ist.
     */
    private static boolean connectsTo(BlockGetter level, BlockPos self, BlockState own, BlockState neighbor, Direction dir) {
        if (isNetworkBlock(neighbor)) {
            // Bus und Monitor verbinden nicht an der Seite, auf die ihr FACING zeigt.
            boolean hatVorderseite = neighbor.getBlock() instanceof BusBlock
                    || neighbor.getBlock() instanceof StorageMonitorBlock;
            // The neighbour's FACING points back at this cable, meaning its plate faces it. For
            // example, a bus above with FACING DOWN does not connect.
            if (hatVorderseite && neighbor.hasProperty(BlockStateProperties.FACING)
                    && neighbor.getValue(BlockStateProperties.FACING) == dir.getOpposite()) {
                return false;
            }
            return true;
        }
        // Sonst nur zu Speichern, die zum gesteckten Kanal passen.
        if (level instanceof Level world) {
            BlockPos target = self.relative(dir);
            // The capability is asked on the neighbour's face that points at this cable.
            if (energyTier(own) > 0 && world.getCapability(Capabilities.EnergyStorage.BLOCK, target, dir.getOpposite()) != null) {
                return true;
            }
            if (fluidTier(own) > 0 && world.getCapability(Capabilities.FluidHandler.BLOCK, target, dir.getOpposite()) != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return withConnections(context.getLevel(), context.getClickedPos(), defaultBlockState());
    }

    /** Verbindungen zu allen Nachbarn berechnen. */
    public static BlockState withConnections(BlockGetter level, BlockPos pos, BlockState state) {
        BlockState result = state;
        for (Direction dir : Direction.values()) {
            // Only the channel properties of state matter to connectsTo, so passing the original
            // state is enough.
            result = result.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(dir),
                    connectsTo(level, pos, state, level.getBlockState(pos.relative(dir)), dir));
        }
        return result;
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only the side whose neighbour changed is recomputed.
        return state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(direction),
                connectsTo(level, pos, state, neighborState, direction));
    }

    /**
     * Verbindungen dieses Kabels nach <b>seinem</b> Zustand neu berechnen, etwa
     * wenn ein Kanal dazukommt oder wegfällt. Nur geladene Nachbarn werden geprüft.
     */
    public static void refreshConnections(Level level, BlockPos pos, BlockState state) {
        if (!(state.getBlock() instanceof CableBlock)) return;
        BlockState updated = state;
        for (Direction dir : Direction.values()) {
            BlockPos neighbor = pos.relative(dir);
            // Unloaded neighbours keep their current flag, so no chunk gets loaded.
            if (level.isLoaded(neighbor)) {
                updated = updated.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(dir),
                        connectsTo(level, pos, state, level.getBlockState(neighbor), dir));
            }
        }
        // Equal property values share one state instance, so nothing is set when no flag changed.
        // Flag 3 notifies neighbours and sends the change to clients.
        if (updated != state) level.setBlock(pos, updated, 3);
    }

    /** Richtungsbits (Ordinal-Nummer als Bit) aus den Verbindungs-Properties. */
    private static int maskOf(BlockState state) {
        int mask = 0;
        for (Direction dir : Direction.values()) {
            // Same bit order as strand.
            if (state.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(dir))) mask |= 1 << dir.ordinal();
        }
        return mask;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // channelSet is 0 to 7 and the mask is 0 to 63, so the index always lies within SHAPES.
        return SHAPES[channelSet(state)][maskOf(state)];
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision uses the same thin outline; a full-block collision is never used.
        return SHAPES[channelSet(state)][maskOf(state)];
    }
}
