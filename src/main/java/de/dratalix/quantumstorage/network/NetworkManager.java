package de.dratalix.quantumstorage.network;

import de.dratalix.quantumstorage.api.storage.StorageKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * Serverseitiger Index Position -> Netz, je Dimension ein Manager.
 * <ul>
 *   <li>Neue Nodes docken an die Nachbarnetze an; mehrere Nachbarnetze werden
 *       dabei vereinigt (die kleineren in das groesste).</li>
 *   <li>Zerfaellt ein Netz beim Abbau einer Node, wird es verworfen und beim
 *       naechsten Lookup neu aufgebaut.</li>
 *   <li>Nichts davon wird gespeichert; beim Entladen der Dimension faellt der Index weg.</li>
 * </ul>
 */
public final class NetworkManager {

    /**
     * One manager per dimension. Entries go away on level unload or clearAll, so the index never
     * outlives its dimension.
     */
    private static final Map<ResourceKey<Level>, NetworkManager> MANAGERS = new HashMap<>();

    /**
     * Maps each indexed node position to its network. Add and remove store immutable copies, so a
     * caller's mutable BlockPos can't shift a key afterwards.
     */
    private final Map<BlockPos, StorageNetwork> byPos = new HashMap<>();

    /** Zaehler: komplette Neuaufbauten seit dem letzten Reset. */
    private static int fullRebuilds;

    /** Zaehler: gemeldete Node-Einfuegungen und davon an ein Netz angehaengte. */
    private static int addCalls;
    private static int addJoined;

    private NetworkManager() {
    }

    public static NetworkManager get(Level level) {
        // Client levels never get a manager. Every public entry point below returns early or null
        // because of this.
        if (level == null || level.isClientSide()) return null;
        return MANAGERS.computeIfAbsent(level.dimension(), k -> new NetworkManager());
    }

    /** Netz an einem Block, bei Bedarf neu aufgebaut; null auf dem Client oder ohne Position. */
    public static StorageNetwork networkAt(Level level, BlockPos pos) {
        NetworkManager nm = get(level);
        return nm == null || pos == null ? null : nm.lookup(level, pos);
    }

    /**
     * Eine neue Node ist gesetzt.
     * An Nachbarnetze <b>andocken</b>; bei mehreren Nachbarnetzen vereinigen wir
     * sie samt unsrer Node (kleine in das groesste), bei einem joinen wir nur diesen.
     * Grenzt sie an eine Node ohne gueltiges Netz, werden die Nachbarnetze verworfen
     * und der naechste Lookup baut das Ganze neu auf.
     */
    public static void onNodeAdded(Level level, BlockPos pos) {
        NetworkManager nm = get(level);
        if (nm == null || pos == null) return;
        // Counted before the early returns in nodeAdded, so already-booked and isolated nodes are
        // counted too; only real joins raise addJoined.
        addCalls++;
        nm.nodeAdded(level, pos.immutable());
    }

    /** Eine Node wurde abgebaut: bleibt das Netz zusammenhaengend, nur die Node entfernen, sonst das Netz verwerfen. */
    public static void onNodeRemoved(Level level, BlockPos pos, BlockEntity self) {
        NetworkManager nm = get(level);
        if (nm == null || pos == null) return;
        nm.nodeRemoved(pos.immutable(), self);
    }

    /**
     * Der Card-Satz eines Racks hat sich geaendert: die Aenderung in das bekannte,
     * gueltige Netz des Racks einbuchen.
     */
    public static void onCardChanged(Level level, BlockPos rackPos, Map<StorageKey, Long> contents, boolean added) {
        NetworkManager nm = get(level);
        if (nm == null || rackPos == null) return;
        // No rebuild here. A card change at an unindexed or invalid rack is not booked and only
        // shows up when a later lookup rebuilds the network.
        StorageNetwork network = nm.byPos.get(rackPos);
        if (network == null || !network.isValid()) return;
        network.applyCardDelta(rackPos.immutable(), contents, added);
    }

    /** Alle Netze an/rund um einen Block verwerfen. */
    public static void invalidate(Level level, BlockPos pos) {
        NetworkManager nm = get(level);
        if (nm == null || pos == null) return;
        nm.dropAround(pos);
    }

    public static void onLevelUnload(LevelEvent.Unload event) {
        if (!(event.getLevel() instanceof Level level) || level.isClientSide()) return;
        MANAGERS.remove(level.dimension());
    }

    public static void clearAll() {
        MANAGERS.clear();
        // Resets only fullRebuilds; addCalls and addJoined keep counting until resetFullRebuilds.
        fullRebuilds = 0;
    }

    // ----------------------------------------------------------------------------
    //  Intern
    // ----------------------------------------------------------------------------

    private StorageNetwork lookup(Level level, BlockPos pos) {
        StorageNetwork existing = byPos.get(pos);
        if (existing != null && existing.isValid()) return existing;

        // Invalid network: dropAround also clears the six neighbours' networks. It must run before
        // the rebuild, or it would remove the mappings the rebuild just wrote.
        if (existing != null) {
            // Ungueltiges Netz: Zuordnungen an und um die Position verwerfen,
            // DANACH erst neu zuordnen.
            dropAround(pos);
        }

        // Netz von dieser Position aus neu aufbauen und alle Nodes eintragen.
        fullRebuilds++;
        // The rebuild starts at pos. Every node it reaches is remapped, overwriting any older
        // entry.
        StorageNetwork network = new StorageNetwork(level);
        network.build(pos);
        for (BlockPos p : network.getNodes()) byPos.put(p, network);
        return network;
    }

    private void nodeAdded(Level level, BlockPos pos) {
        StorageNetwork existing = byPos.get(pos);
        if (existing != null && existing.isValid()) return; // schon gebucht

        // Veraltete Zuordnung der Position selbst faellt.
        byPos.remove(pos);

        // Nachbarnetze einsammeln (Reihenfolge der Anheftung stabil).
        List<StorageNetwork> neighbors = new ArrayList<>(6);
        // A network touching pos on several sides is collected only once. The order follows
        // Direction.values().
        boolean unbooked = false;
        for (Direction dir : Direction.values()) {
            StorageNetwork near = byPos.get(pos.relative(dir));
            if (near != null && near.isValid()) {
                if (!neighbors.contains(near)) neighbors.add(near);
            } else if (level.getBlockEntity(pos.relative(dir)) instanceof INetworkNode nn && nn.isNetworkComponent()) {
                unbooked = true;
            }
        }
        if (unbooked) {
            // A neighbouring node without a valid network would be left out of a join; dropping
            // the neighbours' networks lets the next lookup build one network over all of them.
            for (StorageNetwork n : neighbors) drop(n);
            return;
        }
        if (neighbors.isEmpty()) {
            // An isolated node stays unmapped and is not counted in addJoined. networkAt builds
            // its network lazily later.
            return; // ohne Nachbarnetz: das Netz entsteht erst beim naechsten Lookup
        }

        // Das groesste Nachbarnetz uebernimmt die anderen.
        StorageNetwork survivor = neighbors.get(0);
        // Strict > keeps the first one found on a tie. With neighbours of 5, 12 and 12 nodes, the
        // first 12-node network in Direction order survives.
        for (StorageNetwork n : neighbors) {
            if (n.getNodeCount() > survivor.getNodeCount()) survivor = n;
        }
        // Each absorbed network is remapped to the survivor and then invalidated, so anyone still
        // holding it sees isValid() fail.
        for (StorageNetwork n : neighbors) {
            if (n == survivor) continue;
            survivor.absorb(n);
            for (BlockPos p : n.getNodes()) byPos.put(p, survivor);
            n.invalidate();
        }
        // The new node joins only after all merges, so it ends up in the surviving network.
        survivor.addNode(pos);
        byPos.put(pos, survivor);
        addJoined++;
    }

    private void nodeRemoved(BlockPos removed, BlockEntity self) {
        StorageNetwork network = byPos.get(removed);
        if (network != null && network.isValid()) {
            // Still connected: only the node and its mapping go. Otherwise the whole network is
            // dropped, and each remaining part is rebuilt separately by later lookups.
            if (network.stillConnectedWithout(removed)) {
                network.removeNode(removed, self);
                byPos.remove(removed);
            } else {
                drop(network); // Netz zerfaellt: verwerfen, der naechste Lookup baut neu auf
            }
            return;
        }
        // No valid network: only a stale mapping for this position is cleared.
        byPos.remove(removed);
    }

    /**
     * Covers pos and its six neighbours. Each network is dropped with all its positions, so the
     * effect reaches well beyond these seven blocks.
     */
    private void dropAround(BlockPos pos) {
        drop(byPos.get(pos));
        for (Direction dir : Direction.values()) {
            drop(byPos.get(pos.relative(dir)));
        }
    }

    private void drop(StorageNetwork network) {
        if (network == null) return;
        for (BlockPos p : network.getNodes()) byPos.remove(p);
        network.invalidate();
    }

    // ---- Inspektion ----------------------------------------------------------

    /** Anzahl der zugeordneten Positionen in dieser Dimension. */
    public static int cachedPositions(Level level) {
        NetworkManager nm = get(level);
        // Zero on the client or without a level.
        return nm == null ? 0 : nm.byPos.size();
    }

    /** Wie oft ein Netz per Lookup komplett neu aufgebaut wurde. */
    public static int fullRebuilds() {
        return fullRebuilds;
    }

    /**
     * Resets all three counters, unlike clearAll, which resets only fullRebuilds.
     */
    public static void resetFullRebuilds() {
        fullRebuilds = 0;
        addCalls = 0;
        addJoined = 0;
    }

    /** Wie viele Node-Meldungen es gab; {@link #addJoined()}: wie viele davon an ein Netz angehaengt wurden. */
    public static int addCalls() {
        return addCalls;
    }

    public static int addJoined() {
        return addJoined;
    }
}
