/*
 * Defines the fluid export bus: it uses menu kind 1 like the item export bus but keeps the base
 * canStock() of false, so its menu has no stock.
 */
package de.dratalix.quantumstorage.block;

import de.dratalix.quantumstorage.block.entity.FluidExportBusBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Fluid-Export-Bus – Gegenstück zum {@link FluidImportBusBlock}.
 */
public class FluidExportBusBlock extends BusBlock {
    public FluidExportBusBlock(BlockBehaviour.Properties properties, int tier) {
        super(properties, tier);
    }

    @Override
    protected String label() {
        return "Fluid-Export-Bus";
    }

    @Override
    protected int menuKind() {
        return 1;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The block's tier is passed into the block entity at creation.
        return new FluidExportBusBlockEntity(pos, state, this.tier);
    }
}
