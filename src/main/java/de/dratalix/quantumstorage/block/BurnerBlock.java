package de.dratalix.quantumstorage.block;

import de.dratalix.quantumstorage.api.IMuffleable;
import de.dratalix.quantumstorage.block.entity.BurnerBlockEntity;
import de.dratalix.quantumstorage.gui.BurnerMenu;
import de.dratalix.quantumstorage.item.MuffleCardItem;
import de.dratalix.quantumstorage.item.TierCardItem;
import de.dratalix.quantumstorage.item.WrenchItem;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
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
 * Verbrenner: macht aus Brennstoff Strom. Die Logik liegt in
 * {@link BurnerBlockEntity}, das nur serverseitig tickt; der Block leuchtet,
 * solange {@link #LIT} gesetzt ist.
 */
public class BurnerBlock extends Block implements EntityBlock {

    /** Blockzustand: brennt gerade. */
    public static final BooleanProperty LIT = BooleanProperty.create("lit");

    private final int tier;

    public BurnerBlock(BlockBehaviour.Properties properties, int tier) {
        super(properties);
        this.tier = tier;
        // A new burner starts unlit; the block entity switches LIT while fuel burns.
        registerDefaultState(this.stateDefinition.any().setValue(LIT, false));
    }

    public int getTier() {
        return tier;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BurnerBlockEntity(pos, state, tier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client. Block entities of any other type are skipped, not ticked.
        return level.isClientSide() ? null : (lvl, pos, st, be) -> {
            if (be instanceof BurnerBlockEntity burner) BurnerBlockEntity.serverTick(lvl, pos, st, burner);
        };
    }

    /** Rechtsklick öffnet serverseitig das Menü des Verbrenners. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        // Schraubenschlüssel, Stufen- und Schalldämpfer-Karte wirken in ihrem eigenen useOn.
        Item inHand = player.getMainHandItem().getItem();
        if (inHand instanceof WrenchItem || inHand instanceof TierCardItem || inHand instanceof MuffleCardItem) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof BurnerBlockEntity burner) {
            // Tier comes from the block entity and is read once, so the server menu and the
            // client buffer get the same value.
            int burnerTier = burner.getTier();
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (windowId, inv, p) -> new BurnerMenu(windowId, inv, burnerTier, pos),
                    Component.literal("Verbrenner T" + burnerTier)),
                    // Stufe und Position – der Client liest sie in genau dieser Reihenfolge.
                    buf -> { buf.writeInt(burnerTier); buf.writeBlockPos(pos); });
        }
        // SUCCESS is returned on both sides, whether or not a menu was opened.
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Fuel and muffle cards drop only when the block really changes, not when only LIT
        // flips. A tier card removes the block entity first, so nothing drops on an upgrade.
        if (!state.is(newState.getBlock()) && !level.isClientSide()
                && level.getBlockEntity(pos) instanceof BurnerBlockEntity burner) {
            SimpleContainer fuel = burner.getFuelContainer();
            for (int i = 0; i < fuel.getContainerSize(); i++) {
                Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, fuel.getItem(i));
            }
            IMuffleable.dropCards(level, pos, burner);
        }
        // super runs last. The base class removes the block entity there.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
