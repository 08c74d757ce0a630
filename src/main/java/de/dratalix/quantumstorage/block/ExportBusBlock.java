/*
 * Defines the item export bus on top of BusBlock: it reports menu kind 1, stamps its tier into a
 * new ExportBusBlockEntity, and allows stock only from a threshold tier upward.
 */
package de.dratalix.quantumstorage.block;

import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.block.entity.ExportBusBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Export-Bus; Bestände erst ab der Stufe aus {@link TierStats#stockFromTier()}. */
public class ExportBusBlock extends BusBlock {
    public ExportBusBlock(BlockBehaviour.Properties properties, int tier) {
        super(properties, tier);
    }

    @Override
    protected String label() { return "Export-Bus"; }

    @Override
    protected int menuKind() { return 1; }

    /**
     * If stockFromTier() returned 3, tiers 1 and 2 would get a menu without stock and tiers 3 and
     * up a menu with stock.
     */
    @Override
    protected boolean canStock() { return this.tier >= TierStats.stockFromTier(); }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ExportBusBlockEntity(pos, state, this.tier);
    }
}
