package de.dratalix.quantumstorage.network;

/**
 * Erkennungsmerkmal für alles, was zum Speichernetz gehört (Controller, Kabel, Racks, Bus, Tank …).
 */
public interface INetworkNode {

    /**
     * These are plain strings; changing a value changes what getNodeType reports for every device
     * using that constant.
     */
    String TYPE_CONTROLLER = "controller"; // Kommandozentrale
    String TYPE_CABLE = "cable"; // Speicherkabel
    String TYPE_DRIVE_RACK = "drive_rack"; // Laufwerkgehäuse

    String TYPE_TERMINAL = "terminal";
    String TYPE_REDSTONE_CLOCK = "redstone_clock";
    String TYPE_LEVEL_EMITTER = "level_emitter";

    String TYPE_BUS = "bus";
    String TYPE_TANK = "tank";
    String TYPE_IO_PORT = "io_port";
    String TYPE_MONITOR = "monitor";
    String TYPE_INTERFACE = "interface";
    String TYPE_WIRELESS = "wireless";
    String TYPE_SECURITY = "security";

    String TYPE_PATTERN_PROVIDER = "pattern_provider";

    /** Fertigungskern. */
    String TYPE_CRAFTING_CORE = "crafting_core";

    String TYPE_ASSEMBLER = "assembler";

    String TYPE_CRAFT_STORAGE = "craft_storage";

    /** Welchen Typ das Gerät hat (eine der {@code TYPE_*}-Konstanten). */
    String getNodeType();

    /** Ob das Gerät als Bestandteil des Netzes zählt; standardmäßig ja. */
    default boolean isNetworkComponent() {
        // Override with false for a device that implements the interface but should not count as
        // part of the network.
        return true;
    }
}
