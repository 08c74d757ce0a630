/*
 * Moves fluids from the storage network into the fluid handler in front of the pump. The transfer
 * works through the filter slots in order and spends the remaining millibucket budget on them. For
 * each fluid, the target is asked how much it would accept, only that much is taken from the
 * network, and any part the real fill refuses goes back into the network. Slots without a readable
 * fluid container are skipped, so an empty filter moves nothing. The status message reads the same
 * target and filter slots.
 */
package de.dratalix.quantumstorage.block.entity;

import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.api.storage.FluidKey;
import de.dratalix.quantumstorage.init.ModBlockEntities;
import de.dratalix.quantumstorage.network.StorageNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Fluessigkeits-Exportpumpe. Holt die gefilterten Fluessigkeiten aus
 * dem Netz und fuellt damit den Anschluss der Pumpe. Ohne Eimer im
 * Filterplatz schiebt sie nichts, egal was im Netz liegt.
 */
public class FluidExportBusBlockEntity extends FluidBusBlockEntity {
    public FluidExportBusBlockEntity(BlockPos pos, BlockState state, int tier) {
        super(ModBlockEntities.FLUID_EXPORT_BUS_BE.get(), pos, state, tier);
    }

    @Override
    protected void transfer(StorageNetwork network, IItemHandler unbenutzt, int budget) {
        IFluidHandler ziel = zielAnschluss();
        if (ziel == null) return;
        // Budget points become millibuckets, so a budget of 2 allows 2000 mB this call.
        int uebrig = mb(budget);
        for (int slot = 0; slot < filterCapacity() && uebrig > 0; slot++) {
            FluidKey key = filterFluid(filterAt(slot));
            if (key == null) continue;
            // Simulating a fill with the whole remaining amount first means the network is only
            // drained by what the target will accept.
            int nimmt = ziel.fill(key.toStack(uebrig), IFluidHandler.FluidAction.SIMULATE);
            if (nimmt <= 0) continue;
            FluidStack geholt = network.extractFluid(key, nimmt, IFluidHandler.FluidAction.EXECUTE);
            if (geholt.isEmpty()) continue;
            int rein = ziel.fill(geholt, IFluidHandler.FluidAction.EXECUTE);
            // If the real fill takes less than the simulation promised, for example 600 of 1000
            // mB, the other 400 mB are put back into the network.
            if (rein < geholt.getAmount()) {
                network.insertFluid(geholt.copyWithAmount(geholt.getAmount() - rein),
                        IFluidHandler.FluidAction.EXECUTE);
            }
            // Only what actually landed counts, so later filter slots get the rest of the budget.
            uebrig -= rein;
        }
    }

    @Override
    public Component getStatusMessage(String label) {
        IFluidHandler ziel = zielAnschluss();
        boolean hatFilter = false;
        for (int slot = 0; slot < filterCapacity(); slot++) {
            // One readable filter container is enough to decide which status text is shown.
            if (filterFluid(filterAt(slot)) != null) { hatFilter = true; break; }
        }
        return Component.literal("§b[" + label + " T" + tier + "]§r Tempo: §e"
                + (TierStats.transferPerSecond(tier) * speedFactor())
                + " Eimer/s §r| Schiebt: " + (hatFilter
                ? "§e" + fluidFilterText()
                : "§8nichts - leg einen Eimer in den Filterplatz")
                + " §r| Anschluss davor: "
                + (ziel == null ? "§ckeiner" : "§aja §7(" + ziel.getTanks() + " Tanks)")
                + " §r| Karten: §e" + upgradeSummary());
    }
}
