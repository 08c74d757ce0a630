package de.dratalix.quantumstorage.block;

import de.dratalix.quantumstorage.block.entity.CellWorkbenchBlockEntity;
import de.dratalix.quantumstorage.gui.CellWorkbenchMenu;
import de.dratalix.quantumstorage.item.WrenchItem;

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
 * Karten-Werkbank: legt fest, welche Sorten auf eine Speicher-Karte dürfen.
 * Die Festlegung hält {@link CellWorkbenchBlockEntity}; es gibt keinen Takt.
 */
public class CellWorkbenchBlock extends Block implements EntityBlock {

    public CellWorkbenchBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CellWorkbenchBlockEntity(pos, state);
    }

    /** Rechtsklick öffnet serverseitig das Menü der Werkbank. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        // Der Schraubenschlüssel wirkt in seinem eigenen useOn.
        if (player.getMainHandItem().getItem() instanceof WrenchItem) return InteractionResult.PASS;
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof CellWorkbenchBlockEntity) {
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (windowId, inv, p) -> new CellWorkbenchMenu(windowId, inv, pos),
                    Component.literal("Karten-Werkbank")),
                    // Nur die Position – der Client baut damit sein Gegenstück.
                    buf -> buf.writeBlockPos(pos));
        }
        // SUCCESS is returned on both sides, whether or not a menu was opened.
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Only the inserted card drops. The nine places are ghosts and vanish with the block.
        if (!state.is(newState.getBlock()) && !level.isClientSide()
                && level.getBlockEntity(pos) instanceof CellWorkbenchBlockEntity bank) {
            SimpleContainer karte = bank.getCardSlot();
            for (int i = 0; i < karte.getContainerSize(); i++) {
                Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, karte.getItem(i));
            }
        }
        // super runs last. The base class removes the block entity there.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
