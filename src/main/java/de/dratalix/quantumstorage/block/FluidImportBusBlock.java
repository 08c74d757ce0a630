/*
 * Defines the fluid import bus: it returns menu kind 0 explicitly, the same value as the base
 * default, and has no stock.
 */
package de.dratalix.quantumstorage.block;

import de.dratalix.quantumstorage.block.entity.FluidImportBusBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Fluid-Import-Bus – Gegenstück zum {@link FluidExportBusBlock}.
 */
public class FluidImportBusBlock extends BusBlock {
    public FluidImportBusBlock(BlockBehaviour.Properties properties, int tier) {
        super(properties, tier);
    }

    @Override
    protected String label() {
        return "Fluid-Import-Bus";
    }

    @Override
    protected int menuKind() {
        return 0;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The block's tier is passed into the block entity at creation.
        return new FluidImportBusBlockEntity(pos, state, this.tier);
    }
}
