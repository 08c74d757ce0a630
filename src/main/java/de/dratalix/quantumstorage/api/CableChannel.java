package de.dratalix.quantumstorage.api;

/**
 * Die vier Kanaele der Kabel.
 * Jeder Kanal hat ein eigenes Bit und je Achse eine Angabe, ob er
 * nach oben (hoch) versetzt ist.
 */
public enum CableChannel {
    /**
     * bit() uses ordinal(), so reordering or inserting entries changes every channel's mask bit.
     * On each axis exactly two channels are high: X has ENERGY and FLUID, Y has ENERGY and GAS, Z
     * has FLUID and GAS.
     */
    ITEMS ("items",  "Items",        false, false, false),
    ENERGY("energy", "Strom",        true, true, false),
    FLUID ("fluid",  "Fluessigkeit", true, false, true),
    GAS   ("gas",   "Gas",          false, true, true);

    private final String id;
    private final String label;
    private final boolean highX; // hoch auf der X-Achse
    private final boolean highY; // ... auf der Y-Achse
    private final boolean highZ; // ... auf der Z-Achse

    /**
     * values() builds a new array on every call, so ALL keeps one shared array for loops.
     */
    public static final CableChannel[] ALL = values();

    CableChannel(String id, String label, boolean highX, boolean highY, boolean highZ) {
        this.id = id; this.label = label;
        this.highX = highX; this.highY = highY; this.highZ = highZ;
    }

    public String id()    { return id; }
    public String label() { return label; }

    /** Ist der Kanal auf der Achse (0=X, 1=Y, sonst Z) hoch? */
    public boolean high(int axisIdx) {
        // Any index other than 0 or 1, including negative ones, counts as Z.
        return axisIdx == 0 ? highX : axisIdx == 1 ? highY : highZ;
    }

    /** Bit des Kanals in einer Kanal-Maske. */
    public int bit() { return 1 << ordinal(); }

    /** Kanal zur Kennung; unbekannte Kennungen ergeben ITEMS. */
    public static CableChannel byId(String id) {
        // A null or unknown id never matches, so it falls through to ITEMS.
        for (CableChannel c : ALL) if (c.id.equals(id)) return c;
        return ITEMS;
    }
}
