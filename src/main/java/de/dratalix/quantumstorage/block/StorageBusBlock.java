package de.dratalix.quantumstorage.block;

import de.dratalix.quantumstorage.block.entity.StorageBusBlockEntity;
import de.dratalix.quantumstorage.gui.BusMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Speicher-Bus – haengt das Inventar vor sich als Netzspeicher ein; Menü mit Vorrang, ohne Bestände. */
public class StorageBusBlock extends BusBlock {
    public StorageBusBlock(BlockBehaviour.Properties properties, int tier) {
        super(properties, tier);
    }

    @Override
    protected String label() { return "Speicher-Bus"; }

    /**
     * Only this kind shows the priority row in the bus menu.
     */
    @Override
    protected int menuKind() { return BusMenu.KIND_STORAGE; }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StorageBusBlockEntity(pos, state, this.tier);
    }
}
