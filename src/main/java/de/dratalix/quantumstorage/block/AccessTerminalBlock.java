/*
 * Defines a terminal block with a horizontal FACING state that picks its outline shape, creates an
 * AccessTerminalBlockEntity carrying the block's tier, and opens that entity's menu on
 * right-click. The four facing shapes are built once in a static block by rotating one
 * north-facing shape, and getShape looks them up by the facing's 2D data value. On server-side
 * placement the block registers its position with NetworkManager.
 */
package de.dratalix.quantumstorage.block;

import de.dratalix.quantumstorage.block.entity.AccessTerminalBlockEntity;
import de.dratalix.quantumstorage.network.NetworkManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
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
 * Zugangsterminal — öffnet per Rechtsklick das Menü seines Block-Entitys und
 * meldet sich beim Platzieren im Netzwerk an.
 *
 * Die Form wird passend zur Blickrichtung (BlockState) gedreht.
 */
public class AccessTerminalBlock extends Block implements EntityBlock {

    /**
     * Indexed by Direction.get2DDataValue(); only the four horizontal slots are filled, which is
     * all FACING can hold.
     */
    private static final VoxelShape[] SHAPES = new VoxelShape[4];

    static {
        VoxelShape nord = Shapes.or(
                Block.box(2, 0, 5, 14, 1, 14),    // Bodenplatte
                Block.box(7, 1, 9, 9, 6, 12),     // Winkel-Bein, Bild mittig
                Block.box(1, 6, 9, 15, 15, 12)    // Vorsatz
        );
        SHAPES[Direction.NORTH.get2DDataValue()] = nord;
        // Quarter turns are clockwise seen from above: SOUTH takes two, EAST one, WEST three.
        SHAPES[Direction.SOUTH.get2DDataValue()] = rotate(nord, 2);
        SHAPES[Direction.WEST.get2DDataValue()] = rotate(nord, 3);
        SHAPES[Direction.EAST.get2DDataValue()] = rotate(nord, 1);
    }

    /** Dreht eine Nordform {@code vierteldrehungen}-mal im Uhrzeigersinn (von oben). */
    private static VoxelShape rotate(VoxelShape shape, int vierteldrehungen) {
        VoxelShape aktuell = shape;
        for (int i = 0; i < vierteldrehungen; i++) {
            // A one-element array so the lambda below can replace the running union, which a
            // captured local could not.
            VoxelShape[] neu = {Shapes.empty()};
            // Maps each box's x range to 1-z2..1-z1 and its z range to x1..x2, keeping y;
            // coordinates here are block fractions. Example: the base plate (x 2/16..14/16, z
            // 5/16..14/16) becomes x 0.125..0.6875, z 0.125..0.875.
            aktuell.forAllBoxes((x1, y1, z1, x2, y2, z2) ->
                    neu[0] = Shapes.or(neu[0],
                            Shapes.box(1 - z2, y1, x1, 1 - z1, y2, x2)));
            // Each turn starts from the previous turn's result, so n turns compose n single
            // rotations.
            aktuell = neu[0];
        }
        return aktuell;
    }

    @Override
    protected VoxelShape getShape(
            BlockState state,
            BlockGetter level,
            BlockPos pos,
            CollisionContext context) {
        // Every state of this block has FACING, as it is registered in createBlockStateDefinition
        // with NORTH as default.
        return SHAPES[state.getValue(FACING).get2DDataValue()];
    }

    // ---- Netzwerk-Anmeldung: Terminal meldet sich beim Platzieren an ----

    @Override
    protected void onPlace(BlockState state, Level level,
                           BlockPos pos,
                           BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Registration runs only on the logical server; the client copy of the level never reaches
        // NetworkManager.
        if (!level.isClientSide()) {
            NetworkManager.onNodeAdded(level, pos);
        }
    }

    private final int tier;

    /** Blockzustand: Blickrichtung der Bildschirmseite (horizontal). */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public AccessTerminalBlock(BlockBehaviour.Properties properties, int tier) {
        super(properties);
        this.tier = tier;
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    public int getTier() {
        return tier;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The opposite of the placer's horizontal direction, so a player looking north places a
        // south-facing terminal whose screen faces them.
        return this.defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AccessTerminalBlockEntity(pos, state, tier);
    }

    /** Rechtsklick ohne Item öffnet serverseitig das Terminal-Menü. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level,
                                               BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        // Die Stufenkarte wirkt in ihrem eigenen useOn.
        if (player.getMainHandItem().getItem() instanceof de.dratalix.quantumstorage.item.TierCardItem) return InteractionResult.PASS;
        // Reached only when the main hand holds no tier card; with one, PASS is returned so the
        // card's own use handling runs.
        if (!level.isClientSide()) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof AccessTerminalBlockEntity terminalBE
                    && player instanceof ServerPlayer serverPlayer) {
                // The menu opens only if the block entity is an AccessTerminalBlockEntity and the
                // player is a ServerPlayer; SUCCESS is still returned on both sides.
                terminalBE.openMenu(serverPlayer, pos);
            }
        }
        return InteractionResult.SUCCESS;
    }
}
