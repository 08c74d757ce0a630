package de.dratalix.quantumstorage.block.entity;

import de.dratalix.quantumstorage.init.ModBlockEntities;
import de.dratalix.quantumstorage.network.StorageNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/** Takes items out of the adjacent inventory and into the network. */
public class ImportBusBlockEntity extends BusBlockEntity {
    public ImportBusBlockEntity(BlockPos pos, BlockState state, int tier) {
        super(ModBlockEntities.IMPORT_BUS_BE.get(), pos, state, tier);
    }

    @Override
    protected void transfer(StorageNetwork network, IItemHandler target, int budget) {
        int moved = 0;
        // The loop stops as soon as the budget has been moved.
        for (int slot = 0; slot < target.getSlots() && moved < budget; slot++) {
            // A simulated extract, capped at the remaining budget, is used for the filter check
            // and for sizing the network insert.
            ItemStack preview = target.extractItem(slot, budget - moved, true);
            if (preview.isEmpty() || !matchesFilter(preview)) continue;
            // Only take what the network can certainly store: simulate first
            int fits = network.simulateInsert(preview);
            if (fits <= 0) continue;
            // Only the amount the network reported it can store is actually taken.
            ItemStack taken = target.extractItem(slot, fits, false);
            if (taken.isEmpty()) continue;
            ItemStack leftover = network.insert(taken);
            // Should be empty (we simulated), but push back anything that isn't.
            if (!leftover.isEmpty()) {
                ItemHandlerHelper.insertItem(target, leftover, false);
            }
            moved += fits - leftover.getCount();
        }
    }
}
