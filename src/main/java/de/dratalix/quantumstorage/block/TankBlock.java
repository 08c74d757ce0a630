package de.dratalix.quantumstorage.block;

import de.dratalix.quantumstorage.block.entity.TankBlockEntity;
import de.dratalix.quantumstorage.network.NetworkManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * TQ-Tank. Der Fuellstand ist als BlockState mit 5 Stufen (0 = leer … 4 = voll)
 * abgebildet; Tank und Eimer-Logik liegen in {@link TankBlockEntity}.
 */
public class TankBlock extends Block implements EntityBlock {

    /** Blockzustand: Fuellstand 0–4. */
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 4);

    private final int tier;

    public TankBlock(BlockBehaviour.Properties properties, int tier) {
        super(properties);
        this.tier = tier;
        // A new tank starts at step 0, which is empty.
        registerDefaultState(this.stateDefinition.any().setValue(LEVEL, 0));
    }

    public int getTier() {
        return tier;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TankBlockEntity(pos, state, tier);
    }

    /** Eimer-Rechtsklick: die Block-Entity fuellt ein oder schoepft ab. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hitResult) {
        // useBucket handles the client side itself and passes items without a fluid container on,
        // so wrench and tier card still reach their own useOn.
        if (level.getBlockEntity(pos) instanceof TankBlockEntity tank) {
            return tank.useBucket(stack, player, hand);
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Registers the node with the network on placement, on the server only.
        if (!level.isClientSide()) NetworkManager.onNodeAdded(level, pos);
    }
}
