/*
 * Fits the repair bus into the shared BusBlock behaviour by supplying its menu title, its BusMenu
 * kind and a RepairBusBlockEntity as the block entity.
 */
package de.dratalix.quantumstorage.block;

import de.dratalix.quantumstorage.block.entity.RepairBusBlockEntity;
import de.dratalix.quantumstorage.gui.BusMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Reparatur-Bus – flickt beschädigte Werkzeuge im Lager; Menü ohne Bestände. */
public class RepairBusBlock extends BusBlock {
    public RepairBusBlock(BlockBehaviour.Properties properties, int tier) {
        super(properties, tier);
    }

    @Override
    protected String label() { return "Reparatur-Bus"; }

    @Override
    protected int menuKind() { return BusMenu.KIND_REPAIR; }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // this.tier is the field inherited from BusBlock, not the constructor argument, so the
        // block entity gets whatever tier BusBlock holds.
        return new RepairBusBlockEntity(pos, state, this.tier);
    }
}
