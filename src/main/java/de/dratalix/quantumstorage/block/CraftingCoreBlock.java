package de.dratalix.quantumstorage.block;

import de.dratalix.quantumstorage.block.entity.CraftingCoreBlockEntity;
import de.dratalix.quantumstorage.init.ModBlockEntities;
import de.dratalix.quantumstorage.network.NetworkManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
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
 * Handwerks-Kern. Solange er einen Auftrag abarbeitet, leuchtet er
 * ({@link #WORKING}); die Logik liegt in {@link CraftingCoreBlockEntity},
 * das nur serverseitig tickt. Ein Menü hat er nicht – Aufträge zeigt das Terminal.
 */
public class CraftingCoreBlock extends Block implements EntityBlock {

    /** Blockzustand: arbeitet gerade an einem Auftrag. */
    public static final BooleanProperty WORKING = BooleanProperty.create("working");

    public CraftingCoreBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A new core starts idle; the block entity switches WORKING while a job runs.
        registerDefaultState(this.stateDefinition.any().setValue(WORKING, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(WORKING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CraftingCoreBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client, so serverTick only runs on the server.
        if (level.isClientSide()) {
            return null;
        }
        // The type check guards the cast; any other block entity type gets no ticker.
        return type == ModBlockEntities.CRAFTING_CORE_BE.get()
                ? (lvl, pos, st, be) -> CraftingCoreBlockEntity.serverTick(lvl, pos, st, (CraftingCoreBlockEntity) be)
                : null;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // The node is announced after the base placement, on the server only. A WORKING flip
        // lands here too; a node that is already booked is left as it is.
        if (!level.isClientSide()) NetworkManager.onNodeAdded(level, pos);
    }
}
