package de.dratalix.quantumstorage.block;

import de.dratalix.quantumstorage.block.entity.StorageMonitorBlockEntity;
import de.dratalix.quantumstorage.init.ModBlockEntities;
import de.dratalix.quantumstorage.item.WrenchItem;
import de.dratalix.quantumstorage.network.NetworkManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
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

/**
 * Bestandsanzeige — haengt an der Wand und zeigt, wie viel von einer Sorte im
 * Netz liegt. Rechtsklick mit einem Item waehlt die Sorte (das Item bleibt in
 * der Hand), Rechtsklick mit leerer Hand loescht die Wahl.
 */
public class StorageMonitorBlock extends Block implements EntityBlock {

    /**
     * Blockzustand: Richtung, in die die Scheibe schaut (alle sechs Seiten).
     */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public StorageMonitorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state faces north until placement sets it.
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Die Scheibe schaut vom Block weg, an den man sie haengt.
        return this.defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StorageMonitorBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client; the client only shows what the server sent.
        if (level.isClientSide()) {
            return null;
        }
        return type == ModBlockEntities.STORAGE_MONITOR_BE.get()
                ? (lvl, pos, st, be) -> StorageMonitorBlockEntity.serverTick(lvl, pos, st, (StorageMonitorBlockEntity) be)
                : null;
    }

    /** Rechtsklick mit einem Item waehlt dessen Sorte; das Item bleibt in der Hand. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hitResult) {
        // An empty hand goes on to useWithoutItem. The wrench passes on to its own useOn, which
        // shows the status or clears the choice.
        if (stack.isEmpty() || stack.getItem() instanceof WrenchItem) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // setWatched keeps a one-item copy, so the held stack is not changed.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof StorageMonitorBlockEntity monitor) {
            monitor.setWatched(stack);
        }
        return ItemInteractionResult.SUCCESS;
    }

    /** Rechtsklick mit leerer Hand loescht die gewaehlte Sorte. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        // Also reached with the wrench in hand; then the click goes on to the wrench's useOn.
        if (!player.getMainHandItem().isEmpty()) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof StorageMonitorBlockEntity monitor) {
            monitor.clearWatched();
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Registers the node with the network on placement, on the server only.
        if (!level.isClientSide()) NetworkManager.onNodeAdded(level, pos);
    }
}
