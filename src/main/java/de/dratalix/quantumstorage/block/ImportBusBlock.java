package de.dratalix.quantumstorage.block;

import de.dratalix.quantumstorage.block.entity.ImportBusBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Import-Bus – holt Items aus dem Block vor sich ins Netz; Menü ohne Bestände. */
public class ImportBusBlock extends BusBlock {
    public ImportBusBlock(BlockBehaviour.Properties properties, int tier) {
        super(properties, tier);
    }

    @Override
    protected String label() { return "Import-Bus"; }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Menu kind 0 and no stock come from the BusBlock defaults.
        return new ImportBusBlockEntity(pos, state, this.tier);
    }
}
