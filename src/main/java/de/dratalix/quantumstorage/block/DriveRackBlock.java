package de.dratalix.quantumstorage.block;

import de.dratalix.quantumstorage.block.entity.DriveRackBlockEntity;
import de.dratalix.quantumstorage.item.FluidCardItem;
import de.dratalix.quantumstorage.item.StorageCardItem;
import de.dratalix.quantumstorage.network.NetworkManager;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleContainer;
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
 * Laufwerksregal: nimmt Speicher- und Fluessigkeits-Karten auf. Rechtsklick
 * mit einer Karte steckt sie hinein; beim Abbauen fallen alle Karten heraus.
 * Die Logik liegt in {@link DriveRackBlockEntity}.
 */
public class DriveRackBlock extends Block implements EntityBlock {

    /** Blockzustand: Zahl der gesteckten Karten, hoechstens 5. */
    public static final IntegerProperty CARDS = IntegerProperty.create("cards", 0, 5);

    private final int tier;

    public DriveRackBlock(BlockBehaviour.Properties properties, int tier) {
        super(properties);
        this.tier = tier;
        // A new rack starts empty; the block entity keeps CARDS in step with its slots.
        registerDefaultState(this.stateDefinition.any().setValue(CARDS, 0));
    }

    public int getTier() {
        return tier;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(CARDS);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The tier is the rack's slot count.
        return new DriveRackBlockEntity(pos, state, tier);
    }

    /** Rechtsklick mit einer Speicher- oder Fluessigkeits-Karte steckt sie ins Regal. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Any other item passes on, so wrench and tier card reach their own useOn. insertCard
        // does not check the item, so the check happens here.
        if (!StorageCardItem.isCard(stack) && !FluidCardItem.isCard(stack)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // insertCard takes exactly one card from the held stack and refuses when every slot is
        // taken. SUCCESS is also returned on the client and when the rack is full.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof DriveRackBlockEntity rack
                && !rack.insertCard(stack)) {
            player.sendSystemMessage(Component.literal(
                    "§c[Quantum Drive Rack T" + rack.getTier() + "]§r Kein Platz mehr frei."));
        }
        return ItemInteractionResult.SUCCESS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Cards drop only when the block really changes, not when only CARDS changes, and only on
        // the server. A tier card removes the block entity first, so nothing drops on an upgrade.
        BlockEntity be = !state.is(newState.getBlock()) && !level.isClientSide() ? level.getBlockEntity(pos) : null;
        // super runs first here. It removes the block entity, and its setRemoved writes the cached
        // card contents back into the card stacks, so the cards drop with what they hold.
        super.onRemove(state, level, pos, newState, movedByPiston);
        if (be instanceof DriveRackBlockEntity rack) {
            SimpleContainer karten = rack.getInventory();
            for (int i = 0; i < karten.getContainerSize(); i++) {
                Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, karten.getItem(i));
            }
        }
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Registers the node with the network on placement, on the server only.
        if (!level.isClientSide()) NetworkManager.onNodeAdded(level, pos);
    }
}
