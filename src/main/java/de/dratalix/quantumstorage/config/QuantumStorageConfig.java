package de.dratalix.quantumstorage.config;

import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Stellschrauben des Mods: Energie, Busse, Erze und Werte je Tier.
 */
public final class QuantumStorageConfig {

    /**
     * The values can be read only once the game has loaded this spec. Before that, get() throws,
     * which is why pressYield and oreCount catch exceptions.
     */
    public static final ModConfigSpec SPEC;

    // ── Energie ───────────────────────────────────────────────────────────
    /**
     * Schalter fuer das gesamte Energiesystem. Auf false laeuft der
     * Controller immer, ohne Verbrauch.
     */
    public static final ModConfigSpec.BooleanValue ENERGY_ENABLED;

    /**
     * Grundlast des Controllers unabhaengig von der Geraetezahl, in FE
     * pro Tick.
     */
    public static final ModConfigSpec.DoubleValue IDLE_DRAIN;

    // ── Busse ─────────────────────────────────────────────────────────────
    /**
     * Ab welcher Stufe ein Export-Bus auf eine Sollmenge auffuellen kann.
     * Darunter schiebt er nur stur weiter.
     */
    public static final ModConfigSpec.IntValue STOCK_FROM_TIER;

    // ── Erze ──────────────────────────────────────────────────────────────
    private static final Map<String, ModConfigSpec.IntValue> ORE_COUNT = new LinkedHashMap<>();

    /**
     * Welche Erze es gibt: Name, Standardhaeufigkeit und Hoehenband fuer den
     * Kommentar in der Config.
     */
    private static final String[][] ORES = {
            {"silika",   "12", "0 bis 128"},
            {"titanit",  "6",  "-50 bis 40"},
            {"voltit",   "3",  "-50 bis 20"},
            {"quantit",  "2",  "-60 bis 0"}
    };

    // ── Tiers ─────────────────────────────────────────────────────────────
    /** Energiepuffer des Controllers in FE, Index 0 = Stufe 1 ... Index 4 = Stufe 5. */
    public static final ModConfigSpec.IntValue[] ENERGY_CAPACITY = new ModConfigSpec.IntValue[5];
    /** Verbrauch je angeschlossenem Geraet in FE pro Tick. */
    public static final ModConfigSpec.DoubleValue[] ENERGY_PER_DEVICE = new ModConfigSpec.DoubleValue[5];
    /** Hoechstzahl an Geraeten je Controller (Phase C). */
    public static final ModConfigSpec.IntValue[] MAX_DEVICES = new ModConfigSpec.IntValue[5];
    /** Wie viele Items ein Import- oder Export-Bus der Stufe pro Sekunde bewegt. */
    public static final ModConfigSpec.IntValue[] TRANSFER_PER_SECOND = new ModConfigSpec.IntValue[5];
    /**
     * Leistung eines Solarpanels in FE pro Tick, bei klarem Himmel.
     * Bei Regen sind es 40 Prozent, bei Gewitter 20, nachts nichts.
     */
    public static final ModConfigSpec.IntValue[] SOLAR_OUTPUT = new ModConfigSpec.IntValue[5];
    /** Wie viele Haltbarkeitspunkte ein Reparatur-Bus der Stufe pro Sekunde wiederherstellt. */
    public static final ModConfigSpec.IntValue[] REPAIR_PER_SECOND = new ModConfigSpec.IntValue[5];
    /** Strom je wiederhergestelltem Haltbarkeitspunkt in FE. */
    public static final ModConfigSpec.IntValue[] REPAIR_COST = new ModConfigSpec.IntValue[5];

    /**
     * Wie oft ein Speicher-Bus der Stufe seine Kiste in Ticks nachliest.
     * Kleiner heisst schneller sichtbar, kostet aber mehr.
     */
    public static final ModConfigSpec.IntValue[] STORAGE_SCAN_TICKS = new ModConfigSpec.IntValue[5];

    /** Hoechstzahl an Faechern, die ein Speicher-Bus der Stufe einhaengen darf. */
    public static final ModConfigSpec.IntValue[] STORAGE_MAX_SLOTS = new ModConfigSpec.IntValue[5];

    /**
     * Leistung eines Verbrenners der Stufe in FE pro Tick, solange Brennstoff
     * brennt. Die Brenndauer ist die normale des Brennstoffs.
     */
    public static final ModConfigSpec.IntValue[] BURNER_OUTPUT = new ModConfigSpec.IntValue[5];

    /**
     * Fassungsvermoegen EINES Akku-Blocks der Stufe in FE.
     *
     * <p>Nebeneinander gesetzte Akkus bilden EINE Bank und addieren sich.
     * Geladen und entladen wird mit einem Hundertstel davon pro Tick.
     */
    public static final ModConfigSpec.IntValue[] BATTERY_CAPACITY = new ModConfigSpec.IntValue[5];

    /**
     * Ausbeute der TQ-Presse in STAUB je Erz.
     *
     * <p>Die Schmelze macht aus einem Erz zwei Barren. Unter {@code 3} waere
     * die Presse also nur ein Umweg. Nach oben macht dieser Wert das ganze
     * Spiel haerter oder weicher; der Strombedarf steigt dabei NICHT mit.
     */
    public static final ModConfigSpec.IntValue[] PRESS_YIELD = new ModConfigSpec.IntValue[5];

    /**
     * Index i holds the default for tier i + 1. Every default array needs at least five entries
     * because the builder loop reads index 0 to 4. A shorter array throws while the class
     * initialises.
     */
    private static final int[] DEFAULT_CAPACITY = {4000, 16000, 64000, 256000, 1000000};
    private static final double[] DEFAULT_PER_DEVICE = {0.5, 0.45, 0.4, 0.35, 0.3};
    private static final int[] DEFAULT_MAX_DEVICES = {8, 20, 48, 112, 256};
    private static final int[] DEFAULT_TRANSFER = {1, 4, 16, 64, 1280};
    private static final int[] DEFAULT_SOLAR = {2, 8, 32, 128, 512};
    private static final int[] DEFAULT_REPAIR = {2, 8, 32, 128, 512};
    private static final int[] DEFAULT_REPAIR_COST = {120, 90, 60, 40, 20};
    private static final int[] DEFAULT_STORAGE_SCAN = {40, 30, 20, 10, 5};
    private static final int[] DEFAULT_STORAGE_SLOTS = {108, 432, 1728, 6912, 27648};
    private static final int[] DEFAULT_BURNER = {8, 32, 128, 512, 2048};
    /**
     * Each default must stay inside the range its key declares. For example, the battery minimum
     * of 1000 and the int limit bound these values, and 12800000 still fits in an int.
     */
    private static final int[] DEFAULT_BATTERY = {50000, 200000, 800000, 3200000, 12800000};
    private static final int[] DEFAULT_PRESS_YIELD = {3, 4, 5, 6, 8};

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // Every push is matched by a pop, so each key lands in its own section rather than nested
        // inside the previous one.
        b.comment("Energie").push("energie");
        ENERGY_ENABLED = b
                .comment(
                        "Braucht das Netzwerk Strom? Auf false laeuft der Controller immer,",
                        "ohne Verbrauch - fuer Server, die kein Energiesystem wollen.")
                .define("aktiv", true);
        // The range starts at 0, so a server can switch off the idle drain without disabling the
        // whole energy system.
        IDLE_DRAIN = b
                .comment(
                        "Grundlast des Controllers in FE pro Tick, unabhaengig von der Geraetezahl.",
                        "Sie fliesst nur, solange mindestens EIN Geraet am Netz haengt - ein",
                        "Controller mit nichts als Kabeln kostet nichts.")
                .defineInRange("grundlast", 0.5, 0, 10000);
        b.pop();

        b.comment("Busse").push("busse");
        STOCK_FROM_TIER = b
                .comment(
                        "Ab welcher Stufe ein Export-Bus auf eine Sollmenge auffuellen kann.",
                        "Darunter schiebt er nur stur weiter, wie eh und je.")
                .defineInRange("nachfuellen_ab_stufe", 3, 1, 5);
        b.pop();

        // This static block runs after the field initialisers above it, so ORES and ORE_COUNT
        // already exist here. Moving these fields below the block would leave them null.
        b.comment(
                        "Wie oft je Chunk versucht wird, einen Klumpen dieses Erzes zu setzen.",
                        "0 schaltet das Erz ab. Gilt nur fuer Chunks, die noch nicht erzeugt",
                        "wurden - was schon in der Welt liegt, bleibt liegen.")
                .push("erze");
        // The map is keyed by the bare ore name, while the config key gets the prefix
        // "haeufigkeit_". A default that is not a number makes parseInt throw during class
        // initialisation.
        for (String[] ore : ORES) {
            ORE_COUNT.put(ore[0], b
                    .comment("Versuche je Chunk. Hoehenband " + ore[2] + ".")
                    .defineInRange("haeufigkeit_" + ore[0], Integer.parseInt(ore[1]), 0, 256));
        }
        b.pop();

        // The sections are named tier1 to tier5, but the arrays are indexed 0 to 4.
        b.comment("Werte je Tier. Index 1 bis 5.").push("tiers");
        for (int i = 0; i < 5; i++) {
            int tier = i + 1;
            b.push("tier" + tier);
            ENERGY_CAPACITY[i] = b
                    .comment("Energiepuffer des Controllers in FE.")
                    .defineInRange("energiepuffer", DEFAULT_CAPACITY[i], 0, Integer.MAX_VALUE);
            ENERGY_PER_DEVICE[i] = b
                    .comment("Verbrauch je angeschlossenem Geraet in FE pro Tick. Kabel zaehlen nicht.")
                    .defineInRange("verbrauch_je_geraet", DEFAULT_PER_DEVICE[i], 0, 10000);
            // The minimum is 1, so a controller always allows at least one device.
            MAX_DEVICES[i] = b
                    .comment("Hoechstzahl an Geraeten je Controller. Greift ab Phase C.")
                    .defineInRange("max_geraete", DEFAULT_MAX_DEVICES[i], 1, 100000);
            TRANSFER_PER_SECOND[i] = b
                    .comment("Wie viele Items ein Import- oder Export-Bus dieser Stufe pro Sekunde bewegt.")
                    .defineInRange("transport_pro_sekunde", DEFAULT_TRANSFER[i], 1, 100000);
            SOLAR_OUTPUT[i] = b
                    .comment(
                            "Leistung eines Solarpanels dieser Stufe in FE pro Tick bei klarem Himmel.",
                            "Bei Regen 40 Prozent, bei Gewitter 20 Prozent, nachts nichts.")
                    .defineInRange("solar_leistung", DEFAULT_SOLAR[i], 0, 1000000);
            REPAIR_PER_SECOND[i] = b
                    .comment("Wie viele Haltbarkeitspunkte ein Reparatur-Bus dieser Stufe pro Sekunde wiederherstellt.")
                    .defineInRange("reparatur_pro_sekunde", DEFAULT_REPAIR[i], 1, 100000);
            REPAIR_COST[i] = b
                    .comment("Strom je wiederhergestelltem Haltbarkeitspunkt in FE.")
                    .defineInRange("reparatur_energie_je_punkt", DEFAULT_REPAIR_COST[i], 0, 100000);
            // A minimum of 1 keeps the interval positive. The maximum of 1200 ticks is one minute
            // at 20 ticks per second.
            STORAGE_SCAN_TICKS[i] = b
                    .comment(
                            "Wie oft ein Speicher-Bus dieser Stufe seine Kiste nachliest, in Ticks.",
                            "Kleiner heisst: Fremdzugriffe erscheinen schneller im Terminal, kostet aber mehr.",
                            "Eigene Ein- und Auslagerungen sind immer sofort sichtbar.")
                    .defineInRange("speicherbus_takt", DEFAULT_STORAGE_SCAN[i], 1, 1200);
            STORAGE_MAX_SLOTS[i] = b
                    .comment(
                            "Hoechstzahl an Faechern, die ein Speicher-Bus dieser Stufe einhaengen darf.",
                            "Schuetzt vor Kisten mit hunderttausend Faechern aus anderen Mods.")
                    .defineInRange("speicherbus_max_faecher", DEFAULT_STORAGE_SLOTS[i], 1, 1000000);
            BURNER_OUTPUT[i] = b
                    .comment(
                            "Leistung eines Verbrenners dieser Stufe in FE pro Tick,",
                            "solange Brennstoff brennt. Die Brenndauer ist die normale des Brennstoffs.")
                    .defineInRange("verbrenner_leistung", DEFAULT_BURNER[i], 0, 1000000);
            // At one hundredth per tick, the minimum of 1000 FE still gives 10 FE per tick. The
            // tier-1 default of 50000 gives 500 FE per tick.
            BATTERY_CAPACITY[i] = b
                    .comment(
                            "Fassungsvermoegen EINES Akku-Blocks dieser Stufe in FE.",
                            "Nebeneinander gesetzte Akkus bilden eine Bank und addieren sich.",
                            "Laden und Entladen gehen mit einem Hundertstel davon pro Tick.")
                    .defineInRange("akku_puffer", DEFAULT_BATTERY[i], 1000, Integer.MAX_VALUE);
            // The range is capped at 64 dust per ore, and every default is at least 3.
            PRESS_YIELD[i] = b
                    .comment(
                            "Wie viel Staub die TQ-Presse dieser Stufe aus EINEM Erz macht.",
                            "Die Schmelze macht aus einem Erz zwei Barren - unter 3 waere die",
                            "Presse also nur ein Umweg. Nach oben ist das die Stellschraube,",
                            "an der man das ganze Spiel haerter oder weicher macht:",
                            "Der Strombedarf steigt NICHT mit, wenn du hier hochdrehst.")
                    .defineInRange("presse_ausbeute", DEFAULT_PRESS_YIELD[i], 1, 64);
            b.pop();
        }
        b.pop();

        SPEC = b.build();
    }

    /**
     * This class holds static values only and is never instantiated.
     */
    private QuantumStorageConfig() {}

    /**
     * Staubmenge aus einem Erz fuer die Stufe. Ist die Config noch nicht
     * geladen oder die Stufe ungueltig, kommt der Fallback zurueck.
     */
    public static int pressYield(int tier, int fallback) {
        // A tier outside 1 to 5 throws an index exception, and an unloaded config throws from
        // get(). Both cases return the fallback.
        try {
            return PRESS_YIELD[tier - 1].get();
        } catch (Exception onNotLoadedConfig) {
            return fallback;
        }
    }

    /**
     * Wie oft je Chunk versucht wird, einen Klumpen dieses Erzes zu setzen.
     * Unbekanntes Erz oder noch nicht geladene Config liefern den Fallback.
     */
    public static int oreCount(String ore, int fallback) {
        // Pass the plain ore name, such as "silika", not the config key.
        ModConfigSpec.IntValue entry = ORE_COUNT.get(ore);
        if (entry == null) return fallback;
        try {
            return entry.get();
        } catch (Exception onNotLoadedConfig) {
            return fallback;
        }
    }
}
