package de.dratalix.quantumstorage.block.entity;

import de.dratalix.quantumstorage.api.ISideConfigurable;
import de.dratalix.quantumstorage.api.IStatusProvider;
import de.dratalix.quantumstorage.api.SideConfig;
import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.block.BatteryBlock;
import de.dratalix.quantumstorage.energy.BufferEnergy;
import de.dratalix.quantumstorage.init.ModBlockEntities;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * Akku — speichert {@link TierStats#batteryCapacity} FE Puffer.
 *
 * <p>Server-Tick: speist pro Tick bis zu {@link TierStats#batteryTransfer}
 * FE ueber die abgehenden Seiten an alles mit Energie-Capability — bis auf
 * andere Akkus (die werden stattdessen ausgeglichen, siehe unten). Alle
 * {@value #BALANCE_INTERVAL} Ticks gibt der Akku die halbe Differenz seines
 * Puffers an direkt anliegende, schwaecher geladene Akkus ab.
 */
public class BatteryBlockEntity extends BlockEntity implements IStatusProvider, ISideConfigurable {

    /**
     * Balancing runs every 4th tick, while pushing to consumers runs every tick.
     */
    private static final int BALANCE_INTERVAL = 4;
    /** Flood-Fill Schutzgrenze fuer den Akku-Bau-Scan. */
    private static final int BANK_SCAN_LIMIT = 4096;

    private final int tier;
    /** FE-Puffer + Durchsatz-Cap ({@link BufferEnergy}). */
    private final BufferEnergy energy;

    private int sinceBalance = 0;
    /** Zuletzt angezeigter Ladestatus (Modell-Variante), -1 = noch keiner. */
    private int shownStep = -1;

    /** IO-Seiten-Konfiguration (Schraubenschluessel): abgehende Seiten
     *  speisen fremde Geraete; der Akku-zu-Akku-Ausgleich bleibt davon
     *  unberuehrt. */
    private final SideConfig sides = new SideConfig();

    @Override
    public SideConfig getSideConfig() { return sides; }

    @Override
    public Component onWrenchAdjust(Direction face) {
        return ISideConfigurable.wrenchCycle(this, face, "Akku T" + tier);
    }

    public BatteryBlockEntity(BlockPos pos, BlockState state, int tier) {
        super(ModBlockEntities.BATTERY_BE.get(), pos, state);
        this.tier = TierStats.clamp(tier);
        this.energy = new BufferEnergy(TierStats.batteryCapacity(this.tier),
                TierStats.batteryTransfer(this.tier));
    }

    public int getTier() { return tier; }

    /** Eigener FE-Puffer. */
    public BufferEnergy getEnergyStorage() { return energy; }

    public static void serverTick(Level level, BlockPos pos, BlockState state, BatteryBlockEntity be) {
        be.pushToConsumers(level, pos);
        // The counter resets only when balancing runs, so balancing happens on ticks 4, 8, 12 and
        // so on after placement or load.
        if (++be.sinceBalance >= BALANCE_INTERVAL) {
            be.sinceBalance = 0;
            be.balanceWithNeighbours(level, pos);
        }
        be.updateChargeDisplay(level, pos, state);
    }

    /** Speist fremde Geraete (alles mit {@link Capabilities.EnergyStorage#BLOCK},
     *  andere Akkus ausgenommen — die werden ueber
     *  {@link #balanceWithNeighbours} ausgeglichen). Erst simulieren, dann
     *  nur so viel entnehmen, wie das Ziel annimmt. */
    private void pushToConsumers(Level level, BlockPos pos) {
        if (energy.getEnergyStored() <= 0) return;
        for (Direction dir : Direction.values()) {
            if (energy.getEnergyStored() <= 0) break;
            if (!sides.allows(dir, 2)) continue;
            // Neighbouring batteries are skipped so that batteries exchange energy only through
            // balanceWithNeighbours. Otherwise two batteries with output sides facing each other
            // would pass energy back and forth every tick.
            if (level.getBlockEntity(pos.relative(dir)) instanceof BatteryBlockEntity) continue; // Akku-Ausgleich uebernimmt
            IEnergyStorage cap = level.getCapability(Capabilities.EnergyStorage.BLOCK, pos.relative(dir), dir.getOpposite());
            if (cap == null || !cap.canReceive()) continue;
            // The simulated extract caps the offer at both the stored amount and maxTransfer. The
            // target is then asked how much of that it would take.
            int offer = energy.extractEnergy(energy.maxTransfer(), true);
            int accepted = cap.receiveEnergy(offer, true);
            if (accepted <= 0) continue;
            int taken = energy.extractEnergy(accepted, false);
            int moved = cap.receiveEnergy(taken, false);
            // Whatever the target refused in the real transfer goes back into the buffer, so no FE
            // is lost.
            if (moved < taken) energy.receiveEnergy(taken - moved, false);
            if (moved > 0) setChanged();
        }
    }

    /** Gibt die halbe Pufferdifferenz an direkt anliegende, schwaecher geladene Akkus ab. */
    private void balanceWithNeighbours(Level level, BlockPos pos) {
        int mine = energy.getEnergyStored();
        if (mine <= 0) return;
        // The threshold is 2% of capacity, with a floor of 64 FE. Example: 100,000 FE capacity
        // gives a threshold of 2,000, and any capacity under 3,200 gives 64.
        int threshold = Math.max(64, energy.getMaxEnergyStored() / 50); // kein Ausgleich fuer Mini-Differenzen
        for (Direction dir : Direction.values()) {
            if (!(level.getBlockEntity(pos.relative(dir)) instanceof BatteryBlockEntity neighbour)) continue;
            int gap = mine - neighbour.energy.getEnergyStored();
            if (gap < threshold) continue;
            // Handing over half the gap evens out a pair. Example: with 10,000 here and 4,000 next
            // door, the gap is 6,000, up to 3,000 moves, and both end at 7,000.
            int offer = neighbour.energy.receiveEnergy(gap / 2, true);
            if (offer <= 0) continue;
            int taken = energy.extractEnergy(offer, false);
            int added = neighbour.energy.receiveEnergy(taken, false);
            if (added < taken) energy.receiveEnergy(taken - added, false);
            if (added > 0) {
                neighbour.setChanged();
                // The local count drops by what was actually moved, so later neighbours are
                // compared against the reduced level.
                mine -= added;
                if (mine <= 0) break;
            }
        }
    }

    /** Ladestatus-Variante - den Blockstate nur bei Aenderung schreiben. */
    private void updateChargeDisplay(Level level, BlockPos pos, BlockState state) {
        int step = energy.fillStep(4);
        // The block state is rewritten only when the charge step changes. Flag 3 notifies
        // neighbours and syncs to clients.
        if (step == shownStep) return;
        shownStep = step;
        if (state.hasProperty(BatteryBlock.CHARGE)
                && state.getValue(BatteryBlock.CHARGE) != step) {
            level.setBlock(pos, state.setValue(BatteryBlock.CHARGE, step), 3);
        }
        setChanged();
    }

    // ===== Akku-Bau (zusammenhaengende Akkus) =====

    /**
     * Sucht den zusammenhaengenden Akku-Bau dieses Akkus (Flood-Fill ueber
     * Flaechen) — {@code {bloecke, gesamt-FE, gesamt-Kapazitaet}}.
     */
    private long[] scanBank() {
        long stored = 0, capacity = 0;
        int blocks = 0;
        Set<BlockPos> seen = new HashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        seen.add(worldPosition);
        queue.add(worldPosition);
        // The flood fill stops after 4096 counted batteries. The seen set keeps every position
        // from being checked twice, and each position is re-checked when polled because it may no
        // longer hold a battery.
        while (!queue.isEmpty() && blocks < BANK_SCAN_LIMIT) {
            BlockPos cur = queue.poll();
            if (!(level.getBlockEntity(cur) instanceof BatteryBlockEntity be)) continue;
            blocks++;
            stored += be.energy.getEnergyStored();
            capacity += be.energy.getMaxEnergyStored();
            for (Direction dir : Direction.values()) {
                BlockPos nb = cur.relative(dir);
                if (seen.add(nb) && level.getBlockEntity(nb) instanceof BatteryBlockEntity) queue.add(nb);
            }
        }
        // Sums are kept as long because up to 4096 int-sized buffers can exceed the int range.
        return new long[] { blocks, stored, capacity };
    }

    /** {bloecke, gesamt-FE, gesamt-Kapazitaet} des anliegenden Akku-Baus. */
    public long[] bankInfo() { return scanBank(); }

    @Override
    public Component getStatusMessage() {
        // Without a level, the battery reports itself as a bank of one.
        long[] bank = level == null
                ? new long[] { 1, energy.getEnergyStored(), energy.getMaxEnergyStored() }
                : scanBank();
        String bankText = bank[0] > 1
                ? " §r| Bank: §e" + bank[0] + " Bloecke§r, zusammen §e" + bank[1] + "§7/§e" + bank[2] + " FE"
                : " §r| §7allein - setz einen zweiten Akku daneben, dann addieren sie sich";
        return Component.literal("§b[Akku T" + tier + "]§r Puffer: §e" + energy.getEnergyStored()
                + "§7/§e" + energy.getMaxEnergyStored() + " FE §r| Durchsatz: §e"
                + energy.maxTransfer() + " FE/t" + bankText);
    }

    // ===== NBT =====

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Only the stored FE is saved. Capacity and transfer rate are rebuilt from the tier in the
        // constructor.
        tag.putInt("Energy", energy.getEnergyStored());
        sides.save(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        energy.setStored(tag.getInt("Energy"));
        sides.load(tag);
        // Resetting this to -1 forces the first tick to check the charge variant against the
        // loaded energy.
        shownStep = -1; // Variante beim ersten Tick nach dem Laden neu setzen
    }
}
