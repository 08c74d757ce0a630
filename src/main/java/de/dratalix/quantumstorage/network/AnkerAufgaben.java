package de.dratalix.quantumstorage.network;

import de.dratalix.quantumstorage.block.entity.WirelessPointBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Aufgabenliste für die Funk-Anker: vorgemerkte Anker werden am Tick-Ende gegen ihr aktuelles
 * Netz abgeglichen oder gelöst, wenn kein Netz mehr da ist.
 */
public final class AnkerAufgaben {

    private AnkerAufgaben() {}

    /** Welt und Stelle unter derselben Nummer — {@code welten[i]} gehört immer zu {@code stellen[i]}. */
    private static final List<ServerLevel> welten = new ArrayList<>();
    /**
     * Both lists only grow in merken, shrink in vergessen and clear in abarbeiten, always
     * together, so index i stays paired.
     */
    private static final List<BlockPos> stellen = new ArrayList<>();

    /** Merkt den Anker zur Reparatur vor. Mehrfaches Melden merkt ihn nur einmal vor. */
    public static void merken(ServerLevel world, BlockPos pos) {
        for (int i = 0; i < stellen.size(); i++) {
            // Worlds compare by identity and positions by value, so the same position in another
            // world is queued separately.
            if (stellen.get(i).equals(pos) && welten.get(i) == world) return;
        }
        welten.add(world);
        // Stores an immutable copy so that a mutable position the caller reuses cannot move the
        // entry.
        stellen.add(pos.immutable());
    }

    /** Streicht alle Vormerkungen an dieser Stelle, unabhängig von der Welt. */
    public static void vergessen(BlockPos pos) {
        // Runs backwards so that removing index i does not skip the entry that slides into its
        // place.
        for (int i = stellen.size() - 1; i >= 0; i--) {
            if (stellen.get(i).equals(pos)) {
                stellen.remove(i);
                welten.remove(i);
            }
        }
    }

    /**
     * Runs the queue once per server tick, after the tick's work.
     */
    public static void onServerTick(ServerTickEvent.Post event) {
        abarbeiten();
    }

    /** Arbeitet alle vorgemerkten Anker ab und leert die Liste. */
    public static void abarbeiten() {
        if (stellen.isEmpty()) return;
        // Erst kopieren und leeren, dann abarbeiten: Vormerkungen während der Abarbeitung landen in der neuen Liste.
        List<ServerLevel> w = new ArrayList<>(welten);
        List<BlockPos> s = new ArrayList<>(stellen);
        welten.clear();
        stellen.clear();
        for (int i = 0; i < s.size(); i++) {
            ServerLevel world = w.get(i);
            BlockPos pos = s.get(i);
            // Unloaded or replaced anchors are dropped, not queued again.
            if (!world.isLoaded(pos) || !(world.getBlockEntity(pos) instanceof WirelessPointBlockEntity anker)) continue;
            StorageNetwork netz = NetworkManager.networkAt(world, pos);
            if (netz == null) {
                // kein Netz mehr: Anker lösen
                anker.ankerLoesen();
            } else {
                anker.ankerAktualisieren(netz);
            }
        }
    }
}
