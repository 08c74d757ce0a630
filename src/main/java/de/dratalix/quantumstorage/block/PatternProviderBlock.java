package de.dratalix.quantumstorage.block;

import de.dratalix.quantumstorage.api.Rechte;
import de.dratalix.quantumstorage.api.Sicherheit;
import de.dratalix.quantumstorage.block.entity.PatternProviderBlockEntity;
import de.dratalix.quantumstorage.gui.PatternProviderMenu;
import de.dratalix.quantumstorage.item.WrenchItem;
import de.dratalix.quantumstorage.network.NetworkManager;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Muster-Bereitsteller — hält die beschriebenen Muster ins Netz. Rechtsklick
 * öffnet seine neun Musterplätze; die Logik liegt in
 * {@link PatternProviderBlockEntity}.
 */
public class PatternProviderBlock extends Block implements EntityBlock {

    public PatternProviderBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PatternProviderBlockEntity(pos, state);
    }

    /** Rechtsklick öffnet serverseitig das Menü des Bereitstellers. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        // Der Schraubenschlüssel wirkt in seinem eigenen useOn.
        if (player.getMainHandItem().getItem() instanceof WrenchItem) return InteractionResult.PASS;
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof PatternProviderBlockEntity) {
            // Ohne Berechtigung wird der Spieler abgewiesen.
            if (!Sicherheit.darf(level, pos, player, Rechte.EINSTELLEN)) {
                Sicherheit.abweisen(player, Rechte.EINSTELLEN);
                return InteractionResult.SUCCESS;
            }
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (windowId, inv, p) -> new PatternProviderMenu(windowId, inv, pos),
                    Component.literal("Muster-Bereitsteller")),
                    // Nur die Position – der Client baut damit sein Gegenstück.
                    buf -> buf.writeBlockPos(pos));
        }
        // SUCCESS is returned on both sides, whether or not a menu was opened.
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The patterns drop only when the block really changes, and only on the server.
        if (!state.is(newState.getBlock()) && !level.isClientSide()
                && level.getBlockEntity(pos) instanceof PatternProviderBlockEntity provider) {
            SimpleContainer patterns = provider.getPatternContainer();
            for (int i = 0; i < patterns.getContainerSize(); i++) {
                Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, patterns.getItem(i));
            }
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
