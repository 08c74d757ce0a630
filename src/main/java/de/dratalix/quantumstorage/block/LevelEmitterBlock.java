/*
 * Redstone emitter block whose output follows one state flag: 15 on every side while POWERED is
 * true, 0 otherwise. Nothing in this class sets POWERED to true; ticking is handed to
 * LevelEmitterBlockEntity.serverTick, and only on the server. A right-click without a wrench in
 * the main hand checks the EINSTELLEN right on the server. It then either rejects the player or
 * opens LevelEmitterMenu, sending only the position to the client. Placement registers the
 * position with NetworkManager on the server side.
 */
package de.dratalix.quantumstorage.block;

import de.dratalix.quantumstorage.api.Rechte;
import de.dratalix.quantumstorage.api.Sicherheit;
import de.dratalix.quantumstorage.block.entity.LevelEmitterBlockEntity;
import de.dratalix.quantumstorage.gui.LevelEmitterMenu;
import de.dratalix.quantumstorage.item.WrenchItem;
import de.dratalix.quantumstorage.network.NetworkManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.phys.BlockHitResult;

/**
 * Pegelwächter: beobachtet eine Sorte im Netz und gibt an allen Seiten ein
 * Signal, solange {@link #POWERED} gesetzt ist. Die Regel prüft
 * {@link LevelEmitterBlockEntity} in jedem Tick.
 */
public class LevelEmitterBlock extends Block implements EntityBlock {

    /** Blockzustand: das Signal ist an. */
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");

    public LevelEmitterBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A new emitter starts silent.
        registerDefaultState(this.stateDefinition.any().setValue(POWERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The base constructor calls this before the constructor body runs, so POWERED is known
        // when the default state is set; setting an unregistered property would throw.
        builder.add(POWERED);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LevelEmitterBlockEntity(pos, state);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker at all. The lambda checks the entity class at run time instead
        // of comparing the type argument.
        return level.isClientSide() ? null : (lvl, pos, st, be) -> {
            if (be instanceof LevelEmitterBlockEntity emitter) LevelEmitterBlockEntity.serverTick(lvl, pos, st, emitter);
        };
    }

    // ---- Redstone: volle Stärke an allen Seiten, solange POWERED ----

    @Override
    protected boolean isSignalSource(BlockState state) {
        return true;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // Direction is ignored, so every side reports the same strength; 15 is the redstone
        // maximum.
        return state.getValue(POWERED) ? 15 : 0;
    }

    /** Rechtsklick öffnet serverseitig das Menü des Wächters. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        // Der Schraubenschlüssel wirkt in seinem eigenen useOn.
        if (player.getMainHandItem().getItem() instanceof WrenchItem) return InteractionResult.PASS;
        // On the client, or when the block entity is missing or of another class, the method falls
        // through to SUCCESS without opening anything.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof LevelEmitterBlockEntity) {
            // Ohne Berechtigung wird der Spieler abgewiesen.
            if (!Sicherheit.darf(level, pos, player, Rechte.EINSTELLEN)) {
                Sicherheit.abweisen(player, Rechte.EINSTELLEN);
                // The rejected click is still consumed, so no menu opens and the item in hand is
                // not used.
                return InteractionResult.SUCCESS;
            }
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (windowId, inv, p) -> new LevelEmitterMenu(windowId, inv, pos),
                    Component.literal("Pegelwaechter")),
                    // Nur die Position – der Client baut damit sein Gegenstück.
                    buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // super runs first; registration happens only on the server, so the client keeps no
        // network view of its own.
        if (!level.isClientSide()) NetworkManager.onNodeAdded(level, pos);
    }
}
