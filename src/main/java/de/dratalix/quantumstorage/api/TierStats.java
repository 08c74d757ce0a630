/*
 * Maps a device tier to the numbers the rest of the mod uses for energy, storage, transfer,
 * processing and range. Every tier-taking method first passes the tier through clamp and then
 * reads index tier minus 1 of a five-element array. Some methods read only the fixed default
 * tables below, while others read the matching QuantumStorageConfig entry and fall back to the
 * default when that read throws. Per-tick and buffer values are derived from these base values,
 * and the class keeps no mutable state.
 */
package de.dratalix.quantumstorage.api;

import de.dratalix.quantumstorage.config.QuantumStorageConfig;

import java.util.Locale;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Welche Stufe hat welche Kraefte.
 *
 * <p>Ein Teil der Zahlen lebt in {@link QuantumStorageConfig}. Die Defaults
 * unten dienen als Fallback, wenn die Konfiguration noch nicht geladen
 * ist.</p>
 */
public final class TierStats {

    /**
     * The private constructor means the class is only a holder for static lookups and is never
     * instantiated.
     */
    private TierStats() {}

    // Fallback-Werte pro Stufe (Index 0..4 fuer Stufe 1..5).
    private static final int[] DEFAULT_CAPACITY = {4_000, 16_000, 64_000, 256_000, 1_000_000};
    /**
     * These are thousandths of an energy unit, the same scale readMilli produces, so 500 here
     * means 0.5 per device.
     */
    private static final int[] DEFAULT_PER_DEVICE_MILLI = {500, 450, 400, 350, 300};
    private static final int DEFAULT_IDLE_MILLI = 500;
    private static final int[] DEFAULT_MAX_DEVICES = {8, 20, 48, 112, 256};
    private static final int[] DEFAULT_TRANSFER = {1, 4, 16, 64, 1280};
    private static final int[] DEFAULT_SOLAR = {2, 8, 32, 128, 512};
    // Service
    private static final int[] DEFAULT_REPAIR = {2, 8, 32, 128, 512};
    private static final int[] DEFAULT_REPAIR_COST = {120, 90, 60, 40, 20};
    // Lager-System
    private static final int[] DEFAULT_STORAGE_SCAN = {40, 30, 20, 10, 5};
    private static final int[] DEFAULT_STORAGE_SLOTS = {108, 432, 1728, 6912, 27648};
    // Energie-System
    private static final int[] DEFAULT_BURNER = {8, 32, 128, 512, 2048};
    private static final int[] DEFAULT_BATTERY = {50_000, 200_000, 800_000, 3_200_000, 12_800_000};
    // Kabel/Rohre
    private static final int[] DEFAULT_CABLE_THROUGHPUT = {500, 2_000, 8_000, 32_000, 128_000};
    /**
     * Each cable buffer is exactly four times the cable throughput of the same tier, for example
     * 500 and 2000 at tier 1.
     */
    private static final int[] DEFAULT_CABLE_BUFFER = {2_000, 8_000, 32_000, 128_000, 512_000};
    private static final int[] DEFAULT_FLUID_THROUGHPUT = {50, 200, 800, 3_200, 12_800};
    /**
     * Each fluid buffer is ten times the fluid throughput of the same tier, for example 50 and 500
     * at tier 1.
     */
    private static final int[] DEFAULT_FLUID_BUFFER = {500, 2_000, 8_000, 32_000, 128_000};

    /**
     * This reads only the fixed table and never the config; an out-of-range tier is clamped first,
     * so tier 0 gives 500 and tier 9 gives 128000.
     */
    public static int cableThroughput(int tier) {
        return DEFAULT_CABLE_THROUGHPUT[clamp(tier) - 1];
    }

    public static int cableBuffer(int tier) {
        return DEFAULT_CABLE_BUFFER[clamp(tier) - 1];
    }

    public static int fluidThroughput(int tier) {
        return DEFAULT_FLUID_THROUGHPUT[clamp(tier) - 1];
    }

    public static int fluidBuffer(int tier) {
        return DEFAULT_FLUID_BUFFER[clamp(tier) - 1];
    }
    // Wireless-System
    private static final int[] DEFAULT_WIRELESS_RANGE = {16, 32, 64, 128, 256};

    public static int wirelessRange(int tier) {
        return DEFAULT_WIRELESS_RANGE[clamp(tier) - 1];
    }
    private static final int[] DEFAULT_WIRELESS_DRAIN = {20, 40, 80, 160, 320};

    public static int wirelessDrainPerSecond(int tier) {
        return DEFAULT_WIRELESS_DRAIN[clamp(tier) - 1];
    }

    /**
     * The value does not depend on any tier: the last drain entry, 320, doubled gives 640.
     */
    public static int dimensionDrainPerSecond() {
        // Doppelte Last der hoechsten Wireless-Stufe.
        return DEFAULT_WIRELESS_DRAIN[DEFAULT_WIRELESS_DRAIN.length - 1] * 2;
    }
    private static final int[] DEFAULT_TANK = {8_000, 32_000, 128_000, 512_000, 2_048_000};

    public static int tankCapacity(int tier) {
        return DEFAULT_TANK[clamp(tier) - 1];
    }

    private static final int[] DEFAULT_SMELTER_TICKS = {100, 50, 25, 12, 6};
    private static final int[] DEFAULT_SMELTER_COST = {20, 48, 112, 270, 600};

    public static int smelterTicks(int tier) {
        return DEFAULT_SMELTER_TICKS[clamp(tier) - 1];
    }

    public static int smelterCost(int tier) {
        return DEFAULT_SMELTER_COST[clamp(tier) - 1];
    }

    /**
     * The buffer holds the energy for 200 smelting operations, so tier 1 gives 20 * 200 = 4000 and
     * tier 5 gives 600 * 200 = 120000.
     */
    public static int smelterBuffer(int tier) {
        return smelterCost(tier) * 200;
    }

    private static final int[] DEFAULT_PRESS_YIELD = {3, 4, 5, 6, 8};
    private static final int[] DEFAULT_PRESS_COST = {36, 64, 100, 144, 256};

    /**
     * The tier argument is ignored, so every tier returns 100.
     */
    public static int pressTicks(int tier) {
        // Konstanter Takt fuer alle Stufen.
        return 100;
    }

    public static int pressYield(int tier) {
        // Both the clamped tier and the default for that tier are passed on to the config helper.
        return QuantumStorageConfig.pressYield(clamp(tier), DEFAULT_PRESS_YIELD[clamp(tier) - 1]);
    }

    public static int pressCost(int tier) {
        return DEFAULT_PRESS_COST[clamp(tier) - 1];
    }

    /**
     * The buffer holds the cost of 200 pressings, so tier 5 gives 256 * 200 = 51200.
     */
    public static int pressBuffer(int tier) {
        return pressCost(tier) * 200;
    }

    /** Stufe auf den gueltigen Bereich 1..5 klemmen. */
    public static int clamp(int tier) {
        // For example, 0 or -3 becomes 1 and 7 becomes 5. Every array lookup in this class relies
        // on this to keep the index within 0..4.
        return Math.max(1, Math.min(5, tier));
    }

    // ---------------- Energie ----------------

    public static boolean energyEnabled() {
        // If reading the config flag throws, for example before the config is loaded, energy
        // counts as enabled.
        try {
            return QuantumStorageConfig.ENERGY_ENABLED.get();
        } catch (Exception regelnNochUnbekannt) {
            return true; // Standard: an
        }
    }

    /** Energiespeicher pro Stufe. */
    public static int energyCapacity(int tier) {
        // The same index selects both the config entry and the fallback, so the two arrays must
        // stay in tier order.
        int index = clamp(tier) - 1;
        return readInt(QuantumStorageConfig.ENERGY_CAPACITY[index], DEFAULT_CAPACITY[index]);
    }

    /** Ein Zehntel der Kapazitaet, mindestens 200. */
    public static int energyTransferRate(int tier) {
        // With the tier 1 default of 4000 the rate is 400. A capacity below 2000 would give less
        // than 200 after dividing by ten, so it is raised to 200.
        return Math.max(200, energyCapacity(tier) / 10);
    }

    public static int energyPerDeviceMilli(int tier) {
        int index = clamp(tier) - 1;
        // A configured 0.45 becomes 450 here, on the same scale as DEFAULT_PER_DEVICE_MILLI.
        return readMilli(QuantumStorageConfig.ENERGY_PER_DEVICE[index], DEFAULT_PER_DEVICE_MILLI[index]);
    }

    public static int maxDevices(int tier) {
        int index = clamp(tier) - 1;
        return readInt(QuantumStorageConfig.MAX_DEVICES[index], DEFAULT_MAX_DEVICES[index]);
    }

    /** Leerlauf -- unabhaengig von der Stufe. */
    public static int idleMilli() {
        return readMilli(QuantumStorageConfig.IDLE_DRAIN, DEFAULT_IDLE_MILLI);
    }

    public static int transferPerSecond(int tier) {
        int index = clamp(tier) - 1;
        return readInt(QuantumStorageConfig.TRANSFER_PER_SECOND[index], DEFAULT_TRANSFER[index]);
    }

    public static int transferMilliPerTick(int tier) {
        // This converts per second into thousandths per tick at 20 ticks per second. Tier 1 by
        // default gives 1 * 1000 / 20 = 50, and tier 5 gives 1280 * 1000 / 20 = 64000. Multiplying
        // before dividing keeps small rates from being cut to 0.
        return transferPerSecond(tier) * 1000 / 20;
    }

    public static int repairPerSecond(int tier) {
        int index = clamp(tier) - 1;
        return readInt(QuantumStorageConfig.REPAIR_PER_SECOND[index], DEFAULT_REPAIR[index]);
    }

    public static int repairMilliPerTick(int tier) {
        // This uses the same conversion as transferMilliPerTick, so the tier 1 default of 2 per
        // second gives 100 thousandths per tick.
        return repairPerSecond(tier) * 1000 / 20;
    }

    public static int repairCostPerPoint(int tier) {
        int index = clamp(tier) - 1;
        return readInt(QuantumStorageConfig.REPAIR_COST[index], DEFAULT_REPAIR_COST[index]);
    }

    public static int stockFromTier() {
        // No tier is involved here, and 3 is used when the config cannot be read.
        return readInt(QuantumStorageConfig.STOCK_FROM_TIER, 3);
    }

    public static int storageScanTicks(int tier) {
        int index = clamp(tier) - 1;
        return readInt(QuantumStorageConfig.STORAGE_SCAN_TICKS[index], DEFAULT_STORAGE_SCAN[index]);
    }

    public static int storageMaxSlots(int tier) {
        int index = clamp(tier) - 1;
        return readInt(QuantumStorageConfig.STORAGE_MAX_SLOTS[index], DEFAULT_STORAGE_SLOTS[index]);
    }

    public static int solarOutput(int tier) {
        int index = clamp(tier) - 1;
        return readInt(QuantumStorageConfig.SOLAR_OUTPUT[index], DEFAULT_SOLAR[index]);
    }

    public static int burnerOutput(int tier) {
        int index = clamp(tier) - 1;
        return readInt(QuantumStorageConfig.BURNER_OUTPUT[index], DEFAULT_BURNER[index]);
    }

    public static int batteryCapacity(int tier) {
        int index = clamp(tier) - 1;
        return readInt(QuantumStorageConfig.BATTERY_CAPACITY[index], DEFAULT_BATTERY[index]);
    }

    /** Ein Hundertstel der Kapazitaet, mindestens 100. */
    public static int batteryTransfer(int tier) {
        // The tier 1 default gives 50000 / 100 = 500. The floor of 100 only applies when the
        // capacity is below 10000.
        return Math.max(100, batteryCapacity(tier) / 100);
    }

    // Assembler und Crafting-Speicher
    private static final int[] DEFAULT_ASSEMBLER = {1, 4, 16, 64, 256};
    private static final int[] DEFAULT_CRAFT_STORAGE = {64, 256, 1024, 4096, 16384};

    public static int assemblerSteps(int tier) {
        return DEFAULT_ASSEMBLER[clamp(tier) - 1];
    }

    public static int craftStorageSteps(int tier) {
        return DEFAULT_CRAFT_STORAGE[clamp(tier) - 1];
    }

    public static int craftCostPerStep() {
        return 40;
    }

    public static String formatMilli(int milli) {
        // Locale.ROOT keeps the decimal point as '.' on every system locale; for example, 1500 is
        // shown as "1.5".
        return String.format(Locale.ROOT, "%.1f", milli / 1000.0);
    }

    private static int readInt(ModConfigSpec.IntValue value, int fallback) {
        // Any exception from get(), not only a missing value, falls through to the fallback.
        try {
            return value.get();
        } catch (Exception regelnNochUnbekannt) {
            return fallback;
        }
    }

    /** Milli-Werte stehen in den Regeln als Dezimalzahl -- runden statt abschneiden. */
    private static int readMilli(ModConfigSpec.DoubleValue value, int fallback) {
        try {
            // The result is rounded to the nearest whole number because a decimal config value
            // multiplied by 1000 can land just below a whole number, and a plain cast would then
            // lose one unit.
            return (int) Math.round(value.get() * 1000.0);
        } catch (Exception regelnNochUnbekannt) {
            return fallback;
        }
    }
}
