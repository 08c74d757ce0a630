package de.dratalix.quantumstorage.block;

import de.dratalix.quantumstorage.block.entity.SolarPanelBlockEntity;
import de.dratalix.quantumstorage.init.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Solarpanel. Die vier Seiten-Flags zeigen, an welcher Seite ein weiteres
 * Panel anliegt, damit eine Panelflaeche als Ganzes erscheint. Die Logik liegt
 * in {@link SolarPanelBlockEntity}, das nur serverseitig tickt.
 */
public class SolarPanelBlock extends Block implements EntityBlock {

    /** Blockzustand: an dieser Seite liegt ein Panel an. */
    public static final BooleanProperty NORTH = BooleanProperty.create("north");
    public static final BooleanProperty SOUTH = BooleanProperty.create("south");
    public static final BooleanProperty WEST = BooleanProperty.create("west");
    public static final BooleanProperty EAST = BooleanProperty.create("east");

    private final int tier;

    public SolarPanelBlock(BlockBehaviour.Properties properties, int tier) {
        super(properties);
        this.tier = tier;
        // A lone panel has no neighbours until placement or a neighbour update says otherwise.
        registerDefaultState(this.stateDefinition.any()
                .setValue(NORTH, false).setValue(SOUTH, false).setValue(WEST, false).setValue(EAST, false));
    }

    public int getTier() {
        return tier;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, SOUTH, WEST, EAST);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SolarPanelBlockEntity(pos, state, tier);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client, so serverTick only runs on the server.
        if (level.isClientSide()) {
            return null;
        }
        // The type check guards the cast; any other block entity type gets no ticker.
        return type == ModBlockEntities.SOLAR_PANEL_BE.get()
                ? (lvl, pos, st, be) -> SolarPanelBlockEntity.serverTick(lvl, pos, st, (SolarPanelBlockEntity) be)
                : null;
    }

    /** Das Flag fuer eine Seite; oben und unten haben keins. */
    private static BooleanProperty flag(Direction dir) {
        // The case labels are directions, the results this block's flags of the same name.
        return switch (dir) {
            case NORTH -> NORTH;
            case SOUTH -> SOUTH;
            case WEST -> WEST;
            case EAST -> EAST;
            default -> null;
        };
    }

    /** Alle vier Seiten-Flags nach den Nachbarn neu setzen. */
    private static BlockState withNeighbours(BlockGetter level, BlockPos pos, BlockState state) {
        BlockState result = state;
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            // Any tier counts as a neighbour.
            result = result.setValue(flag(dir), level.getBlockState(pos.relative(dir)).getBlock() instanceof SolarPanelBlock);
        }
        return result;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return withNeighbours(context.getLevel(), context.getClickedPos(), defaultBlockState());
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only the side whose neighbour changed is recomputed; above and below change nothing.
        BooleanProperty flag = flag(direction);
        return flag == null ? state : state.setValue(flag, neighborState.getBlock() instanceof SolarPanelBlock);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // A panel set without placement context (for example setBlock with the default state)
        // still gets its own flags right. Neighbours fix only their side through updateShape.
        // Equal property values share one state instance, so nothing is set when no flag changed.
        if (!level.isClientSide()) {
            BlockState richtig = withNeighbours(level, pos, state);
            if (richtig != state) level.setBlock(pos, richtig, 2);
        }
    }
}
