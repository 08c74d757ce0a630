package de.dratalix.quantumstorage.block;

import de.dratalix.quantumstorage.api.IMuffleable;
import de.dratalix.quantumstorage.block.entity.PressBlockEntity;
import de.dratalix.quantumstorage.gui.PressMenu;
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
 * TQ-Presse. Die Logik liegt in {@link PressBlockEntity}, das nur
 * serverseitig tickt; der Block leuchtet, solange {@link #LIT} gesetzt ist.
 */
public class PressBlock extends Block implements EntityBlock {

    /**
     * Blockzustand: arbeitet gerade. Dasselbe Objekt wie {@link SmelterBlock#LIT},
     * denn die Presse wird mit {@code ModBlocks.smelter()} gebaut, und deren
     * Lichtstufe liest genau diese Eigenschaft.
     */
    public static final BooleanProperty LIT = SmelterBlock.LIT;

    private final int tier;

    public PressBlock(BlockBehaviour.Properties properties, int tier) {
        super(properties);
        this.tier = tier;
        // A new press starts unlit; the block entity switches LIT while it works.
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
        return new PressBlockEntity(pos, state, tier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client. Block entities of any other type are skipped, not ticked.
        return level.isClientSide() ? null : (lvl, pos, st, be) -> {
            if (be instanceof PressBlockEntity press) PressBlockEntity.serverTick(lvl, pos, st, press);
        };
    }

    /** Rechtsklick öffnet serverseitig das Menü der Presse. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        // Schraubenschlüssel, Stufen- und Schalldämpfer-Karte wirken in ihrem eigenen useOn.
        Item inHand = player.getMainHandItem().getItem();
        if (inHand instanceof WrenchItem || inHand instanceof TierCardItem || inHand instanceof MuffleCardItem) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof PressBlockEntity press) {
            // Tier comes from the block entity and is read once, so the server menu and the
            // client buffer get the same value.
            int pressTier = press.getTier();
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (windowId, inv, p) -> new PressMenu(windowId, inv, pressTier, pos),
                    Component.literal("TQ-Presse T" + pressTier)),
                    // Stufe und Position – der Client liest sie in genau dieser Reihenfolge.
                    buf -> { buf.writeInt(pressTier); buf.writeBlockPos(pos); });
        }
        // SUCCESS is returned on both sides, whether or not a menu was opened.
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Contents and muffle cards drop only when the block really changes, not when only LIT
        // flips. A tier card removes the block entity first, so nothing drops on an upgrade.
        if (!state.is(newState.getBlock()) && !level.isClientSide()
                && level.getBlockEntity(pos) instanceof PressBlockEntity press) {
            SimpleContainer items = press.getContainer();
            for (int i = 0; i < items.getContainerSize(); i++) {
                Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, items.getItem(i));
            }
            IMuffleable.dropCards(level, pos, press);
        }
        // super runs last. The base class removes the block entity there.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
