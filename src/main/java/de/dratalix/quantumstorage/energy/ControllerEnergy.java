package de.dratalix.quantumstorage.energy;

import net.neoforged.neoforge.energy.IEnergyStorage;

/** Energiepuffer des Controllers: nimmt Strom von aussen an, das Netz zieht ihn intern ab. */
public class ControllerEnergy implements IEnergyStorage {

    private final int capacity;
    private final int transferRate;
    private int stored;

    public ControllerEnergy(int capacity, int transferRate) {
        // Both are clamped to at least 1, as in the other stores.
        this.capacity = Math.max(1, capacity);
        this.transferRate = Math.max(1, transferRate);
    }

    /**
     * Interner Verbrauch des Netzes. Gibt die tatsaechlich abgezogene Menge zurueck.
     */
    public int drain(int amount) {
        if (amount <= 0) return 0;
        // Not capped by the transfer rate: the network pays its cost in one call. Never more than
        // what is stored, so asking 100 of 30 takes 30 and reports 30.
        int give = Math.min(this.stored, amount);
        this.stored -= give;
        return give;
    }

    public void setStored(int value) {
        this.stored = Math.max(0, Math.min(capacity, value));
    }

    @Override
    public int receiveEnergy(int toReceive, boolean simulate) {
        if (toReceive <= 0) return 0;
        int room = this.capacity - this.stored;
        // Each call accepts no more than the free room and no more than the transfer rate.
        int take = Math.min(room, Math.min(toReceive, transferRate));
        if (!simulate) this.stored += take;
        return take;
    }

    /** Von aussen wird nichts entnommen; nur das Netz zieht ab, ueber {@link #drain}. */
    @Override
    public int extractEnergy(int toExtract, boolean simulate) { return 0; }

    @Override public int getEnergyStored() { return this.stored; }
    @Override public int getMaxEnergyStored() { return this.capacity; }
    @Override public boolean canExtract() { return false; }
    @Override public boolean canReceive() { return true; }
}
