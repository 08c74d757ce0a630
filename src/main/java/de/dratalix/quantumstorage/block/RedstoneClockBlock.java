package de.dratalix.quantumstorage.block;

import de.dratalix.quantumstorage.block.entity.RedstoneClockBlockEntity;
import de.dratalix.quantumstorage.init.ModItems;
import de.dratalix.quantumstorage.network.NetworkManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Redstone-Uhr: gibt im Takt ihres {@link RedstoneClockBlockEntity} einen
 * Puls an alle Seiten. Sie hat kein Menü – der Rechtsklick bleibt frei für
 * Schraubenschlüssel und Uhr-Karte.
 */
public class RedstoneClockBlock extends Block implements EntityBlock {

    /** Blockzustand: der Puls ist gerade an. */
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");

    private final int tier;

    public RedstoneClockBlock(BlockBehaviour.Properties properties, int tier) {
        super(properties);
        this.tier = tier;
        // A new clock starts without a signal.
        registerDefaultState(this.stateDefinition.any().setValue(POWERED, false));
    }

    public int getTier() {
        return tier;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWERED);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RedstoneClockBlockEntity(pos, state, tier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client. Block entities of any other type are skipped, not ticked.
        return level.isClientSide() ? null : (lvl, pos, st, be) -> {
            if (be instanceof RedstoneClockBlockEntity clock) RedstoneClockBlockEntity.serverTick(lvl, pos, st, clock);
        };
    }

    // ---- Redstone: volle Stärke an allen Seiten, solange POWERED ----

    @Override
    protected boolean isSignalSource(BlockState state) {
        return true;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return state.getValue(POWERED) ? 15 : 0;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Inserted clock cards drop only when the block really changes, not on a POWERED flip. A
        // tier card removes the block entity first, so the cards move with the upgrade.
        if (!state.is(newState.getBlock()) && !level.isClientSide()
                && level.getBlockEntity(pos) instanceof RedstoneClockBlockEntity clock
                && clock.getKarten() > 0) {
            Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    new ItemStack(ModItems.REDSTONE_CLOCK_CARD.get(), clock.getKarten()));
        }
        // super runs last. The base class removes the block entity there.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // The node is announced after the base placement, on the server only.
        if (!level.isClientSide()) NetworkManager.onNodeAdded(level, pos);
    }
}
