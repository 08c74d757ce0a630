// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode (the real one cannot be had here): a player's right-clicks on the server.
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The order of 1.21.1: the block's useItemOn, then (for the main hand, when it passed to the
 * default) useWithoutItem, then the item's useOn. Sneaking with something in a hand skips both
 * block calls.
 */
public class ServerPlayerGameMode {
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockState state = level.getBlockState(hit.getBlockPos());
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        if (!(player.isSecondaryUseActive() && holding)) {
            ItemInteractionResult withItem = state.useItemOn(stack, level, player, hand, hit);
            if (withItem.consumesAction()) return withItem.result();
            if (withItem == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult without = state.useWithoutItem(level, player, hit);
                if (without.consumesAction()) return without;
            }
        }
        if (stack.isEmpty()) return InteractionResult.PASS;
        int count = stack.getCount();
        InteractionResult result = stack.getItem().useOn(new UseOnContext(player, hand, hit));
        if (player.isCreative()) stack.setCount(count);
        return result;
    }

    /** A right-click into the air: the item's use, whose result stack goes back into the hand. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (stack.isEmpty()) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> result = stack.getItem().use(level, player, hand);
        if (result.getObject() != stack || result.getObject().isEmpty()) {
            player.setItemInHand(hand, result.getObject().isEmpty() ? ItemStack.EMPTY : result.getObject());
        }
        return result.getResult();
    }
}
