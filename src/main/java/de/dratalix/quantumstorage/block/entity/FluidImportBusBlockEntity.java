/*
 * Pulls fluids out of the handler in front of the pump and into the storage network. The transfer
 * walks the source tanks in order and skips empty tanks and fluids the filter rejects. An empty
 * filter lets every fluid through. For each remaining tank it simulates a drain, lets a simulated
 * network insert cap the amount, then drains and inserts for real. Any part the network refuses is
 * filled back into the source. The status message reports the filter and the connection.
 */
package de.dratalix.quantumstorage.block.entity;

import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.init.ModBlockEntities;
import de.dratalix.quantumstorage.network.StorageNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Fluessigkeits-Importpumpe. Saugt aus dem Anschluss der Pumpe und
 * schiebt die Fluessigkeit ins Netz. Ohne Filter nimmt sie alles.
 */
public class FluidImportBusBlockEntity extends FluidBusBlockEntity {
    public FluidImportBusBlockEntity(BlockPos pos, BlockState state, int tier) {
        super(ModBlockEntities.FLUID_IMPORT_BUS_BE.get(), pos, state, tier);
    }

    @Override
    protected void transfer(StorageNetwork network, IItemHandler unbenutzt, int budget) {
        IFluidHandler quelle = zielAnschluss();
        if (quelle == null) return;
        int uebrig = mb(budget);
        for (int tank = 0; tank < quelle.getTanks() && uebrig > 0; tank++) {
            FluidStack drin = quelle.getFluidInTank(tank);
            if (drin.isEmpty()) continue;
            if (!passtDurchFilter(drin)) continue;
            // The drain request keeps the tank's fluid but is sized to the remaining budget, so a
            // tank holding 5000 mB with 2000 mB left yields at most 2000.
            FluidStack probe = quelle.drain(drin.copyWithAmount(uebrig),
                    IFluidHandler.FluidAction.SIMULATE);
            if (probe.isEmpty()) continue;
            // The network's simulated acceptance limits the real drain, so no more leaves the
            // source than the network says it can store.
            int passt = network.insertFluid(probe, IFluidHandler.FluidAction.SIMULATE);
            if (passt <= 0) continue;
            FluidStack geholt = quelle.drain(probe.copyWithAmount(passt),
                    IFluidHandler.FluidAction.EXECUTE);
            if (geholt.isEmpty()) continue;
            int rein = network.insertFluid(geholt, IFluidHandler.FluidAction.EXECUTE);
            // If the real insert stores less than was drained, the difference is filled back into
            // the source.
            if (rein < geholt.getAmount()) {
                quelle.fill(geholt.copyWithAmount(geholt.getAmount() - rein),
                        IFluidHandler.FluidAction.EXECUTE);
            }
            // Only the stored amount is taken off the budget.
            uebrig -= rein;
        }
    }

    @Override
    public Component getStatusMessage(String label) {
        IFluidHandler quelle = zielAnschluss();
        return Component.literal("§b[" + label + " T" + tier + "]§r Tempo: §e"
                + (TierStats.transferPerSecond(tier) * speedFactor())
                + " Eimer/s §r| Holt: §e" + fluidFilterText()
                + " §r| Anschluss davor: "
                + (quelle == null ? "§ckeiner" : "§aja §7(" + quelle.getTanks() + " Tanks)")
                + " §r| Karten: §e" + upgradeSummary());
    }
}
