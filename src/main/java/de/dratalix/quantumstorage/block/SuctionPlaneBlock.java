/*
 * A bus block variant that keeps the inherited menu kind, unlike the storage bus, and passes its
 * tier on to BusBlock and to each block entity it creates.
 */
package de.dratalix.quantumstorage.block;

import de.dratalix.quantumstorage.block.entity.SuctionPlaneBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Saugebene – sammelt herumliegende Items vor sich ein; nutzt das Menü des Import-Busses.
 */
public class SuctionPlaneBlock extends BusBlock {
    public SuctionPlaneBlock(BlockBehaviour.Properties properties, int tier) {
        super(properties, tier);
    }

    @Override
    protected String label() { return "Saugebene"; }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each entity gets this block's tier, so blocks registered with different tiers yield
        // differently configured entities.
        return new SuctionPlaneBlockEntity(pos, state, this.tier);
    }
}
