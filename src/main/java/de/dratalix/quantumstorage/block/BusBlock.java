/*
 * Provides the shared block behaviour of every bus: a fixed outline per facing, facing chosen at
 * placement, a server-only ticker, a permission-checked menu, and clean-up and network hooks. The
 * outlines are built once in the static block from SEGMENTS and then looked up by the FACING
 * ordinal. A click goes from useItemOn or useWithoutItem to openBusMenu. That method sends tier,
 * menu kind, stock flag and position both into the server menu and into the buffer the client
 * reads. Subclasses supply label() and newBlockEntity and may override menuKind() and canStock().
 */
package de.dratalix.quantumstorage.block;

import de.dratalix.quantumstorage.api.Rechte;
import de.dratalix.quantumstorage.api.Sicherheit;
import de.dratalix.quantumstorage.block.entity.BusBlockEntity;
import de.dratalix.quantumstorage.gui.BusMenu;
import de.dratalix.quantumstorage.network.NetworkManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Gemeinsame Basis der Busse: Menü, Ausrichtung und Umriss. Die Seite wird per
 * {@link BlockStateProperties#FACING} gewählt.
 */
public abstract class BusBlock extends Block implements EntityBlock {
    /**
     * This is the vanilla FACING property itself, so code that only checks
     * BlockStateProperties.FACING, such as the cable connection test, can read a bus's front side.
     */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    // Frontplatte über die ganze Fläche und ein Stiel nach hinten, nach
    // Blickrichtung gedreht.
    private static final int[][] SEGMENTS = {
            { 0, 16, 0, 2 },
            { 6, 10, 2, 16 }
    };
    /**
     * The array has one outline per Direction, indexed by ordinal, so the six entries cover every
     * facing.
     */
    private static final VoxelShape[] SHAPES = new VoxelShape[6];
    static {
        // For NORTH, the plate {0,16,0,2} becomes box(0,0,0,16,16,2) and the stem {6,10,2,16}
        // becomes box(6,6,2,10,10,16). The plate therefore sits on the side the bus faces.
        for (Direction facing : Direction.values()) {
            VoxelShape shape = Shapes.empty();
            for (int[] seg : SEGMENTS) {
                shape = Shapes.or(shape, segmentBox(facing, seg[0], seg[1], seg[2], seg[3]));
            }
            SHAPES[facing.ordinal()] = shape;
        }
    }

    /** Box für ein Segment: {@code a} bis {@code b} quer, {@code d1} bis {@code d2} in Blickrichtung. */
    private static VoxelShape segmentBox(Direction facing, int a, int b, int d1, int d2) {
        // The values a and b serve as both cross axes, so every segment has a square
        // cross-section. Depth is mirrored as 16-d2..16-d1 for SOUTH, EAST and UP, so the plate
        // {0,16,0,2} lands at 14..16 on those sides.
        return switch (facing) {
            case NORTH -> Block.box(a, a, d1, b, b, d2);
            case SOUTH -> Block.box(a, a, 16 - d2, b, b, 16 - d1);
            case WEST -> Block.box(d1, a, a, d2, b, b);
            case EAST -> Block.box(16 - d2, a, a, 16 - d1, b, b);
            case DOWN -> Block.box(a, d1, a, b, d2, b);
            case UP -> Block.box(a, 16 - d2, a, b, 16 - d1, b);
        };
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // This is a lookup only, and no shape is built per call.
        return SHAPES[state.getValue(FACING).ordinal()];
    }

    /** Stufe des Busses. */
    protected final int tier;

    /**
     * The tier is assigned after super(), so it cannot be used while the Block constructor builds
     * the state definition.
     */
    protected BusBlock(BlockBehaviour.Properties properties, int tier) {
        super(properties);
        this.tier = tier;
        // NORTH is only the default; getStateForPlacement normally overrides it.
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    public int getTier() {
        return tier;
    }

    /** Name für die Menü-Überschrift. */
    protected abstract String label();

    /** Der Name von außen, für die Statuszeile des Block-Entitys. */
    public String getLabel() { return label(); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Without this property, both the FACING default and the SHAPES lookup would fail on the
        // state.
        builder.add(FACING);
    }

    /**
     * Clicking the top of a block gives clicked face UP, so FACING becomes DOWN. The plate then
     * rests at y 0..2, against that block.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Die Seite zeigt auf den Block, an den man ihn setzt.
        return this.defaultBlockState().setValue(FACING, context.getClickedFace().getOpposite());
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker at all. The instanceof check makes the lambda ignore any other
        // block entity type it might receive.
        return level.isClientSide() ? null : (lvl, pos, st, be) -> {
            if (be instanceof BusBlockEntity bus) BusBlockEntity.serverTick(lvl, pos, st, bus);
        };
    }

    /** Der zum Bus gehörige Menü-Typ; ohne Überschreibung 0. */
    protected int menuKind() {
        // FluidImportBusBlock also returns this default 0, while the export bus, fluid export bus
        // and formation plane return 1.
        return 0;
    }

    /** Ob das Menü Bestände erlaubt; ohne Überschreibung nein. */
    protected boolean canStock() {
        // Only ExportBusBlock overrides this, and then only from a certain tier upward.
        return false;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Beim Schleichen greift die normale Interaktion statt des Menüs.
        if (player.isCrouching()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // Schraubenschlüssel (Zustand) und Stufenkarte wirken in ihrem eigenen useOn statt des Menüs.
        if (stack.getItem() instanceof de.dratalix.quantumstorage.item.WrenchItem
                || stack.getItem() instanceof de.dratalix.quantumstorage.item.TierCardItem) return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        // Any other held item opens the menu, and SUCCESS ends the click here.
        openBusMenu(level, pos, player);
        return ItemInteractionResult.SUCCESS;
    }

    /** Mit leerer Hand öffnet der Block ebenfalls das Konfigurationsmenü. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        // The empty-hand path leads to the same menu and permission check as useItemOn.
        openBusMenu(level, pos, player);
        return InteractionResult.SUCCESS;
    }

    /** Öffnet das Menü serverseitig nach der Rechteprüfung. */
    private void openBusMenu(Level level, BlockPos pos, Player player) {
        // Only the server opens the menu; the client builds its copy from the buffer written
        // below.
        if (level.isClientSide()) return;
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        // Without a bus block entity at pos, nothing opens.
        if (!(level.getBlockEntity(pos) instanceof BusBlockEntity bus)) return;
        // Ohne Berechtigung wird der Spieler abgewiesen.
        if (!Sicherheit.darf(level, pos, player, Rechte.EINSTELLEN)) { Sicherheit.abweisen(player, Rechte.EINSTELLEN); return; }
        // The menu takes its tier from the block entity, not from this block's tier field.
        int busTier = bus.getTier();
        // These values are held in locals so the menu factory and the buffer writer see the same
        // values.
        int kind = menuKind();
        boolean stock = canStock();
        // The title reads, for example, "Export-Bus T3". The buffer is written as int tier, int
        // kind, boolean stock, BlockPos, and the client must read it in exactly that order.
        serverPlayer.openMenu(new SimpleMenuProvider(
                (windowId, inv, p) -> new BusMenu(windowId, inv, busTier, kind, stock, pos),
                Component.literal(label() + " T" + busTier)),
                // Tier, Kind, Bestände und Position – der Client baut damit sein Gegenstück.
                buf -> { buf.writeInt(busTier); buf.writeInt(kind); buf.writeBoolean(stock); buf.writeBlockPos(pos); });
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Cards drop only when the block really changes to another block on the server; a mere
        // state change, such as a new FACING, keeps them.
        if (!state.is(newState.getBlock()) && !level.isClientSide()
                && level.getBlockEntity(pos) instanceof BusBlockEntity bus) {
            for (ItemStack card : bus.takeUpgrades()) {
                Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, card);
            }
        }
        // This runs after the drops because the base onRemove removes the block entity that still
        // holds the cards.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // The network manager hears of the new node only on the server, after the base placement
        // logic.
        if (!level.isClientSide()) NetworkManager.onNodeAdded(level, pos);
    }

}
