/*
 * Keeps an energy count between zero and a capacity that can be both filled and drained through
 * the IEnergyStorage interface, with each call capped by maxTransfer. setLimits can change both
 * limits later and trims the stored amount when the capacity shrinks. setStored clamps a restored
 * value into 0..capacity, and fillStep turns the fill level into a coarse step count.
 */
package de.dratalix.quantumstorage.energy;

import net.neoforged.neoforge.energy.IEnergyStorage;

/** Energiepuffer: nimmt Energie auf und gibt sie wieder ab. */
public class BufferEnergy implements IEnergyStorage {

    private int capacity;
    private int maxTransfer;
    private int stored;

    public BufferEnergy(int capacity, int maxTransfer) {
        // Both limits are raised to at least 1, so the division by capacity in fillStep can never
        // divide by zero.
        this.capacity = Math.max(1, capacity);
        this.maxTransfer = Math.max(1, maxTransfer);
    }

    public int maxTransfer() { return maxTransfer; }

    public void setLimits(int capacity, int maxTransfer) {
        this.capacity = Math.max(1, capacity);
        this.maxTransfer = Math.max(1, maxTransfer);
        // Shrinking the capacity below the current content drops the surplus, which keeps stored
        // no greater than capacity.
        if (stored > this.capacity) stored = this.capacity;
    }

    public void setStored(int value) {
        this.stored = Math.max(0, Math.min(capacity, value));
    }

    /** Fuellstufe 0..steps; sobald etwas gespeichert ist, mindestens 1. */
    public int fillStep(int steps) {
        if (stored <= 0) return 0;
        // Widened to long so stored * steps cannot overflow. Example: stored 50, capacity 1000,
        // steps 8 gives 400 / 1000 = 0, which the next line lifts to 1.
        int s = (int) ((long) stored * steps / capacity);
        return Math.max(1, Math.min(steps, s));
    }

    @Override
    public int receiveEnergy(int toReceive, boolean simulate) {
        if (toReceive <= 0) return 0;
        int room = this.capacity - this.stored;
        // The amount taken is the smallest of free room, request and maxTransfer. For room 300,
        // request 500 and maxTransfer 200 it takes 200. With simulate the same number is returned
        // but stored is left unchanged.
        int take = Math.min(room, Math.min(toReceive, maxTransfer));
        if (!simulate) this.stored += take;
        return take;
    }

    public int extractEnergy(int toExtract, boolean simulate) {
        if (toExtract <= 0) return 0;
        // The amount given is the smallest of content, request and maxTransfer, following the same
        // simulate rule as receiveEnergy.
        int give = Math.min(this.stored, Math.min(toExtract, maxTransfer));
        if (!simulate) this.stored -= give;
        return give;
    }

    @Override public int getEnergyStored() { return this.stored; }
    @Override public int getMaxEnergyStored() { return this.capacity; }
    @Override public boolean canExtract() { return true; }
    @Override public boolean canReceive() { return true; }
}
