/*
 * Defines a battery block whose CHARGE state holds a fill phase from 0 to MAX_CHARGE and whose
 * BatteryBlockEntity is created with the block's tier. The ticker hands ticks to
 * BatteryBlockEntity.serverTick only on the server and only for the battery entity type.
 */
package de.dratalix.quantumstorage.block;

import de.dratalix.quantumstorage.block.entity.BatteryBlockEntity;
import de.dratalix.quantumstorage.init.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Akkumulator-Block. Der Füllstand ist als BlockState mit 5 Phasen
 * (0 = leer … 4 = voll) abgebildet; die Logik liegt in
 * {@link BatteryBlockEntity}, das nur serverseitig tickt.
 */
public class BatteryBlock extends Block implements EntityBlock {

    /** Höchste Ladephase (voll). */
    public static final int MAX_CHARGE = 4;

    /** Blockzustand: Ladephase 0–4. */
    public static final IntegerProperty CHARGE = IntegerProperty.create("charge", 0, MAX_CHARGE);

    /**
     * Passed on to each BatteryBlockEntity this block creates.
     */
    private final int tier;

    public BatteryBlock(BlockBehaviour.Properties properties, int tier) {
        super(properties);
        this.tier = tier;
        // New batteries start at charge phase 0.
        registerDefaultState(this.stateDefinition.any().setValue(CHARGE, 0));
    }

    public int getTier() {
        return tier;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(CHARGE);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BatteryBlockEntity(pos, state, tier);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client, so charge logic runs only server-side.
        if (level.isClientSide()) {
            return null;
        }
        // The type check makes sure the cast to BatteryBlockEntity matches the registered battery
        // type; any other type gets no ticker.
        return type == ModBlockEntities.BATTERY_BE.get()
                ? (lvl, pos, st, be) -> BatteryBlockEntity.serverTick(lvl, pos, st, (BatteryBlockEntity) be)
                : null;
    }
}
