/*
 * Stores energy produced inside a generator. generate and drainInternal add and remove energy
 * directly. From outside, the IEnergyStorage side refuses all input and hands out at most
 * maxOutput per extract call. Every path keeps stored within 0..capacity.
 */
package de.dratalix.quantumstorage.energy;

import net.neoforged.neoforge.energy.IEnergyStorage;

/** Interner Energiespeicher eines Erzeugers: extern nur entnehmbar. */
public class GeneratorEnergy implements IEnergyStorage {

    private final int capacity;
    private final int maxOutput;
    private int stored;

    public GeneratorEnergy(int capacity, int maxOutput) {
        this.capacity = Math.max(1, capacity);
        this.maxOutput = Math.max(1, maxOutput);
    }

    /** Interne Erzeugung. Gibt den uebernommenen Anteil zurueck. */
    public int generate(int amount) {
        if (amount <= 0) return 0;
        int room = this.capacity - this.stored;
        // There is no per-call limit here, only the remaining room. Whatever does not fit is not
        // taken, and the return value tells the caller how much was accepted.
        int take = Math.min(room, amount);
        this.stored += take;
        return take;
    }

    public int maxOutput() { return maxOutput; }

    public int drainInternal(int amount) {
        if (amount <= 0) return 0;
        // Unlike extractEnergy, this ignores maxOutput and has no simulate mode, so it always
        // removes up to the full stored amount.
        int give = Math.min(this.stored, amount);
        this.stored -= give;
        return give;
    }

    public void setStored(int value) {
        this.stored = Math.max(0, Math.min(capacity, value));
    }

    @Override
    public int receiveEnergy(int toReceive, boolean simulate) { return 0; }

    @Override
    public int extractEnergy(int toExtract, boolean simulate) {
        if (toExtract <= 0) return 0;
        // Example: stored 500, maxOutput 80 and a request of 1000 gives 80.
        int give = Math.min(this.stored, Math.min(toExtract, maxOutput));
        if (!simulate) this.stored -= give;
        return give;
    }

    @Override public int getEnergyStored() { return this.stored; }
    @Override public int getMaxEnergyStored() { return this.capacity; }
    @Override public boolean canExtract() { return true; }
    @Override public boolean canReceive() { return false; }
}
