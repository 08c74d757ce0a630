package de.dratalix.quantumstorage.api;

import java.util.Arrays;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;

/**
 * Seiten-Konfiguration eines Geraets: legt PRO SEITE fest, welche Art von
 * Verbindung erlaubt ist -- Strom, Items oder Fluessigkeit.
 *
 * <p><b>Standard (AUTO):</b> jede Verbindung funktioniert auf jeder Seite.
 * Eine Seite kann auch ganz geschlossen oder auf genau eine Art beschraenkt
 * werden.</p>
 */
public final class SideConfig {

    /** Alles erlaubt (Standard). */
    public static final int AUTO = 0;
    /** Komplett zu. */
    public static final int ZU = 1;
    /**
     * Values 2..4 restrict a side to exactly one connection type, and allows compares them
     * directly with the requested type.
     */
    public static final int STROM = 2;
    public static final int ITEMS = 3;
    public static final int FLUID = 4;

    /**
     * Count of settings AUTO..FLUID, which cycle wraps with, so it must stay FLUID + 1.
     */
    private static final int STELLUNGEN = 5;

    /** Eine Stellung pro Blickrichtung. */
    private final byte[] seiten = new byte[6];

    public int get(Direction d) {
        // A null direction counts as AUTO, that is, fully open.
        return d == null ? AUTO : seiten[d.ordinal()];
    }

    public void set(Direction d, int wert) {
        if (d == null) return;
        // Out-of-range values are clamped into AUTO..FLUID, e.g. 7 becomes FLUID and -1 becomes
        // AUTO.
        seiten[d.ordinal()] = (byte) Math.max(AUTO, Math.min(FLUID, wert));
    }

    /** Zur naechsten Stellung weiterschalten. */
    public int cycle(Direction d) {
        if (d == null) return AUTO;
        // Wraps after FLUID: 4 + 1 = 5, and 5 % 5 = 0 gives AUTO again.
        int naechste = (get(d) + 1) % STELLUNGEN;
        set(d, naechste);
        return naechste;
    }

    /** Erlaubt die Seite eine Verbindung dieser Art? ({@link #STROM} u.a.) */
    public boolean allows(Direction d, int art) {
        if (d == null) return true;
        int stellung = get(d);
        if (stellung == AUTO) return true;
        if (stellung == ZU) return false;
        return stellung == art;
    }

    /** Ist keine Seite besonders eingestellt? */
    public boolean isDefault() {
        for (byte b : seiten) {
            if (b != AUTO) return false;
        }
        return true;
    }

    public static String name(int stellung) {
        return switch (stellung) {
            case ZU -> "zu";
            case STROM -> "Strom";
            case ITEMS -> "Items";
            case FLUID -> "Fluessigkeit";
            default -> "alles (Standard)";
        };
    }

    public static String sideName(Direction d) {
        return switch (d) {
            case DOWN -> "Unten";
            case UP -> "Oben";
            case NORTH -> "Norden";
            case SOUTH -> "Sueden";
            case WEST -> "Westen";
            case EAST -> "Osten";
        };
    }

    /** Komma-Liste aller abweichenden Seiten. */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        for (Direction d : Direction.values()) {
            if (get(d) == AUTO) continue;
            if (sb.length() > 0) sb.append("\u00a77, \u00a7r");
            sb.append(sideName(d)).append(": \u00a7e").append(name(get(d))).append("\u00a7r");
        }
        return sb.length() == 0 ? "alle Seiten offen" : sb.toString();
    }

    // ---------------- Persistenz ----------------

    public void save(CompoundTag tag) {
        // An all-AUTO config writes no tag, and load reads a missing tag as all AUTO, so both
        // round-trip.
        if (isDefault()) return;
        tag.putByteArray("Sides", seiten.clone());
    }

    public void load(CompoundTag tag) {
        // Resetting first leaves sides past a short array at AUTO; extra entries are ignored and
        // stored bytes are clamped like in set.
        java.util.Arrays.fill(seiten, (byte) AUTO);
        if (!tag.contains("Sides")) return;
        byte[] gelesen = tag.getByteArray("Sides");
        for (int i = 0; i < Math.min(seiten.length, gelesen.length); i++) {
            seiten[i] = (byte) Math.max(AUTO, Math.min(FLUID, gelesen[i]));
        }
    }
}
