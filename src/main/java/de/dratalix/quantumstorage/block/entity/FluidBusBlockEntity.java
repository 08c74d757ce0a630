package de.dratalix.quantumstorage.block.entity;

import de.dratalix.quantumstorage.api.storage.FluidKey;
import de.dratalix.quantumstorage.block.BusBlock;
import de.dratalix.quantumstorage.network.StorageNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Gemeinsame Grundlage für alle Flüssigkeitspumpen.
 *
 * Flüssigkeiten werden in Millibech gemessen (1000 = ein Eimer). Die
 * Umrechnung macht diese Klasse hier, einmal für alle. Welche
 * Richtung Quelle und Ziel hat, regeln die beiden Unterklassen.
 */
public abstract class FluidBusBlockEntity extends BusBlockEntity {

    /** Ein Eimer sind so viele Millibech. */
    protected static final int MB_JE_PUNKT = 1000;

    protected FluidBusBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int tier) {
        super(type, pos, state, tier);
    }

    /**
     * Returning false lets transfer run without an item target. Both subclasses ignore that
     * argument and look up their fluid neighbour through zielAnschluss.
     */
    @Override
    protected boolean needsTarget() {
        return false;
    }

    /**
     * Der Fluessigkeitsanschluss des Nachbarblocks in Blickrichtung der
     * Pumpe. Gefragt wird erst ueber die passende Seite, sonst ohne Seite.
     */
    protected IFluidHandler zielAnschluss() {
        // Without a level there is no neighbour to ask. The null result is read by every caller as
        // "no connection".
        if (level == null) return null;
        BlockState state = getBlockState();
        // A state without FACING has no front, so this returns null instead of letting getValue
        // throw.
        if (!state.hasProperty(BusBlock.FACING)) return null;
        Direction facing = state.getValue(BusBlock.FACING);
        BlockPos ziel = worldPosition.relative(facing);
        Direction seite = querySide(facing);
        IFluidHandler handler = level.getCapability(Capabilities.FluidHandler.BLOCK, ziel, seite);
        // The second lookup without a side happens only if the first one used a side, so the same
        // null query is never repeated.
        if (handler == null && seite != null) {
            handler = level.getCapability(Capabilities.FluidHandler.BLOCK, ziel, null);
        }
        return handler;
    }

    /**
     * Liest aus einem Behaelter im Filterplatz den Inhalt: ein Eimer
     * mit Wasser oder was auch immer die Fluessigkeitsbibliothek
     * versteht. Leer oder kein Behaelter heisst fuer den Platz, dass er
     * nichts erlaubt.
     */
    protected FluidKey filterFluid(ItemStack behaelter) {
        // Null means this slot allows nothing, both in the filter check and in the status text.
        if (behaelter.isEmpty()) return null;
        // Only a one-item copy is queried, so the stack in the filter slot is never changed by the
        // handler, even when the slot holds several containers.
        IFluidHandlerItem handler = behaelter.copyWithCount(1)
                .getCapability(Capabilities.FluidHandler.ITEM);
        if (handler == null) return null;
        // The first non-empty tank decides, and later tanks of the same container are ignored.
        for (int i = 0; i < handler.getTanks(); i++) {
            FluidStack inhalt = handler.getFluidInTank(i);
            if (!inhalt.isEmpty()) {
                return FluidKey.fromStack(inhalt);
            }
        }
        return null;
    }

    /**
     * Der Filterprüfer. Leerer Filter lässt alles durch, gefüllter nur,
     * was in einem seiner Plätze steht.
     */
    protected boolean passtDurchFilter(FluidStack stack) {
        // This only turns true for slots that yield a fluid. Slots with empty or non-fluid items
        // don't count, so a filter holding only such items lets everything through.
        boolean einerGesetzt = false;
        for (int slot = 0; slot < filterCapacity(); slot++) {
            FluidKey erlaubt = filterFluid(filterAt(slot));
            if (erlaubt != null) {
                einerGesetzt = true;
                if (erlaubt.equals(FluidKey.fromStack(stack))) return true;
            }
        }
        return !einerGesetzt;
    }

    /**
     * Worauf der Filter steht, fuer den Statustext. Gesagt wird, was der
     * Filter verlangt, nicht was gerade durchkommt.
     */
    protected String fluidFilterText() {
        List<String> namen = new ArrayList<>();
        for (int slot = 0; slot < filterCapacity(); slot++) {
            FluidKey key = filterFluid(filterAt(slot));
            if (key != null) namen.add(key.displayName());
        }
        // This matches passtDurchFilter, which lets everything through when no slot yields a
        // fluid.
        if (namen.isEmpty()) return "alles";
        // Only the first name is shown. Three set slots give, for example, "Water +2".
        return namen.size() == 1 ? namen.get(0)
                : namen.get(0) + " +" + (namen.size() - 1);
    }

    /** Punkte in Millibech umgerechnet. */
    protected int mb(int budget) { return budget * MB_JE_PUNKT; }

    /**
     * Redeclared abstract so each pump must implement it. The budget arrives in points and is
     * turned into millibuckets with mb.
     */
    @Override
    protected abstract void transfer(StorageNetwork network, IItemHandler target, int budget);
}
