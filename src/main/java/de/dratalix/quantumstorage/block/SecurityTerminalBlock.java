package de.dratalix.quantumstorage.block;

import de.dratalix.quantumstorage.block.entity.SecurityTerminalBlockEntity;
import de.dratalix.quantumstorage.item.WrenchItem;
import de.dratalix.quantumstorage.network.NetworkManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Sicherheitsterminal — Besitzer ist, wer es setzt. Rechtsklick öffnet über
 * das Block-Entity die Einstellung der Gastrechte (nur für den Besitzer).
 */
public class SecurityTerminalBlock extends Block implements EntityBlock {

    public SecurityTerminalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SecurityTerminalBlockEntity(pos, state);
    }

    /** Wer das Terminal setzt, wird sein Besitzer. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only a player can own it. setBesitzer keeps an owner once one is recorded.
        if (!level.isClientSide() && placer instanceof Player spieler
                && level.getBlockEntity(pos) instanceof SecurityTerminalBlockEntity terminal) {
            terminal.setBesitzer(spieler);
        }
    }

    /** Rechtsklick öffnet serverseitig die Einstellung; die Besitzprüfung macht das Block-Entity. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        // Der Schraubenschlüssel wirkt in seinem eigenen useOn.
        if (player.getMainHandItem().getItem() instanceof WrenchItem) return InteractionResult.PASS;
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof SecurityTerminalBlockEntity terminal) {
            terminal.openMenu(serverPlayer);
        }
        // SUCCESS is returned on both sides, whether or not a menu was opened.
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // The node is announced after the base placement, on the server only.
        if (!level.isClientSide()) NetworkManager.onNodeAdded(level, pos);
    }
}
