package de.dratalix.quantumstorage.block;

import de.dratalix.quantumstorage.block.entity.PatternEncoderBlockEntity;
import de.dratalix.quantumstorage.gui.PatternEncoderMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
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
 * Muster-Kodierer — schreibt ein Rezept auf ein leeres Muster. Rechtsklick
 * öffnet das Raster; die Logik liegt in {@link PatternEncoderBlockEntity}.
 * Kein Netzwerkblock.
 */
public class PatternEncoderBlock extends Block implements EntityBlock {

    public PatternEncoderBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PatternEncoderBlockEntity(pos, state);
    }

    /** Rechtsklick öffnet serverseitig das Menü des Kodierers. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof PatternEncoderBlockEntity) {
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (windowId, inv, p) -> new PatternEncoderMenu(windowId, inv, pos),
                    Component.literal("Muster-Kodierer")),
                    // Nur die Position – der Client baut damit sein Gegenstück.
                    buf -> buf.writeBlockPos(pos));
        }
        // SUCCESS is returned on both sides, whether or not a menu was opened.
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Blank and finished pattern drop only when the block really changes, and only on the
        // server. The grid holds single-item markers, not real items, so it drops nothing.
        if (!state.is(newState.getBlock()) && !level.isClientSide()
                && level.getBlockEntity(pos) instanceof PatternEncoderBlockEntity encoder) {
            Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, encoder.getBlanks().getItem(0));
            Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, encoder.getOutput().getItem(0));
        }
        // super runs last. The base class removes the block entity there.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
