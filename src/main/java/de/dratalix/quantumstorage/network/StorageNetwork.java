package de.dratalix.quantumstorage.network;

import de.dratalix.quantumstorage.api.IPrioritized;
import de.dratalix.quantumstorage.api.crafting.PatternData;
import de.dratalix.quantumstorage.api.storage.FluidKey;
import de.dratalix.quantumstorage.api.storage.StorageKey;
import de.dratalix.quantumstorage.block.entity.AssemblerBlockEntity;
import de.dratalix.quantumstorage.block.entity.ControllerBlockEntity;
import de.dratalix.quantumstorage.block.entity.CraftStorageBlockEntity;
import de.dratalix.quantumstorage.block.entity.DriveRackBlockEntity;
import de.dratalix.quantumstorage.block.entity.PatternProviderBlockEntity;
import de.dratalix.quantumstorage.block.entity.StorageBusBlockEntity;
import de.dratalix.quantumstorage.block.entity.TankBlockEntity;
import de.dratalix.quantumstorage.block.entity.WirelessPointBlockEntity;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * A connected group of network nodes with a shared item index,
 * pattern index and fluid access.
 */
public class StorageNetwork {

    private static final int MAX_NODES = 200_000;

    /**
     * Split check: at most this many nodes are visited per call.
     * Past the limit the network is treated as split.
     */
    private static final int SPLIT_CHECK_BUDGET = 2048;

    private final Level level;
    private final Set<BlockPos> nodes = new HashSet<>();
    private final List<BlockPos> controllers = new ArrayList<>();
    /** Drive racks; their contents are the basis of the item index. */
    private final List<BlockPos> racks = new ArrayList<>();
    private final List<BlockPos> buses = new ArrayList<>();
    private final List<BlockPos> storageBuses = new ArrayList<>();
    private final List<BlockPos> securityTerminals = new ArrayList<>();
    private final List<BlockPos> tanks = new ArrayList<>();
    private final List<BlockPos> interfaces = new ArrayList<>();
    /** Wireless points that work across dimensions. */
    private final List<BlockPos> dimensionsPunkte = new ArrayList<>();
    /**
     * otherCount covers every type except controller, drive_rack, terminal and cable, including
     * unknown types.
     */
    private int terminalCount;
    private int cableCount;
    private int otherCount;

    /**
     * The live index: total amount per key in this network. Rebuilt from the
     * racks and storage buses in [build], maintained on every change.
     */
    private final Object2LongOpenHashMap<StorageKey> amounts = new Object2LongOpenHashMap<>();

    /**
     * Key <-> small numeric id. Ids are handed out once per network and
     * are not reused.
     */
    private final Object2IntOpenHashMap<StorageKey> idByKey = new Object2IntOpenHashMap<>();
    private final Int2ObjectOpenHashMap<StorageKey> keyById = new Int2ObjectOpenHashMap<>();


    /**
     * Listeners that are told about every index change (as id and new total)
     * and about invalidation of the network.
     */
    private final List<NetworkListener> listeners = new ArrayList<>();
    /**
     * Starts at 1 because 0 is the "no id" value of idByKey.
     */
    private int nextEntryId = 1;

    /** Home rack of a key: insertion AND withdrawal go here first. */
    private final Object2ObjectOpenHashMap<StorageKey, BlockPos> homeRack = new Object2ObjectOpenHashMap<>();

    /**
     * Racks holding a partitioned card; matching items are offered to them
     * before the other racks. An empty list costs nothing.
     */
    private final List<BlockPos> partitionedRacks = new ArrayList<>();

    /**
     * The pattern providers of this network; the pattern index is rebuilt
     * from them whenever they change.
     */
    private final List<BlockPos> providers = new ArrayList<>();

    /** Crafting cores, assemblers and craft storages of the network. */
    private final List<BlockPos> craftingCores = new ArrayList<>();
    private final List<BlockPos> assemblers = new ArrayList<>();
    private final List<BlockPos> craftStorages = new ArrayList<>();

    /** Pattern per result key. */
    private final Object2ObjectOpenHashMap<StorageKey, PatternData> patterns = new Object2ObjectOpenHashMap<>();

    /** false = the network has been invalidated; old references refuse to work. */
    private boolean valid = true;

    public StorageNetwork(Level level) {
        this.level = level;
        // 0 means "no id". Ids start at 1 (see nextEntryId), so getInt returning 0 always means
        // the key has none yet. ensureId and idOf rely on this.
        idByKey.defaultReturnValue(0);
    }

    /**
     * Collects all connected nodes starting from the seed block.
     */
    void build(BlockPos seed) {
        Deque<BlockPos> queue = new ArrayDeque<>();
        queue.add(seed.immutable());
        // The seed is marked as visited before the loop so that its neighbors do not queue it
        // again.
        nodes.add(seed.immutable());

        // nodes also counts positions that are queued but not yet visited, so the limit is reached
        // before that many nodes are processed. Whatever is still queued at that point is dropped.
        while (!queue.isEmpty() && nodes.size() < MAX_NODES) {
            BlockPos pos = queue.poll();
            BlockEntity be = level.getBlockEntity(pos);
            if (!(be instanceof INetworkNode node) || !node.isNetworkComponent()) {
                // Only the seed can reach this without being checked first, because neighbors are
                // checked before they are queued. A seed that is not a component leaves the
                // network empty.
                nodes.remove(pos); // not (or no longer) a network component
                continue;
            }

            countIn(pos, node.getNodeType());

            for (Direction dir : Direction.values()) {
                BlockPos next = pos.relative(dir);
                if (nodes.contains(next)) continue;
                BlockEntity neighbor = level.getBlockEntity(next);
                if (neighbor instanceof INetworkNode nn && nn.isNetworkComponent()) {
                    BlockPos imm = next.immutable();
                    nodes.add(imm);
                    queue.add(imm);
                }
            }
        }
        // Sorting by packed position makes index 0, the primary controller, the same whatever the
        // discovery order. isOnline, isPrimaryController and drainEnergy all depend on this order.
        controllers.sort(java.util.Comparator.comparingLong(BlockPos::asLong));
        // Storage is sorted before the index is built. rebuildIndex then walks the racks in
        // priority order, so putIfAbsent makes the highest-priority rack holding a key its home.
        resortStorage();
        rebuildIndex();
        refreshPatterns();
        ankerPflegen();
    }

    /**
     * Registers every cross-dimension wireless point with [AnkerAufgaben]
     * (server side only).
     */
    void ankerPflegen() {
        if (dimensionsPunkte.isEmpty()) return;
        if (level instanceof ServerLevel sl) {
            for (BlockPos p : dimensionsPunkte) AnkerAufgaben.merken(sl, p);
        }
    }

    /**
     * Sort racks and storage buses so the highest priority comes first.
     * Stable sort: equal priorities keep their previous order.
     */
    void resortStorage() {
        if (!valid) return;
        // List.sort is stable, so racks with equal priority keep their previous order. priorityAt
        // reads the level on every comparison.
        racks.sort(java.util.Comparator.comparingInt(this::priorityAt).reversed());
        storageBuses.sort(java.util.Comparator.comparingInt(this::priorityAt).reversed());
        refreshPartitionedRacks();
    }

    /**
     * A device in the network got a new priority. That alone does NOT reorder
     * anything — the priority ONLY counts when the lists are re-sorted, and that is
     * what this does. Afterwards the home racks are forgotten, so a withdrawal
     * immediately draws from the new number 1.
     */
    public void priorityChanged() {
        resortStorage();
        // The homes come back only through insert or card changes. Until then, withdrawals fall
        // back to rack order, which now starts at the highest priority.
        homeRack.clear();
    }

    /** Priority of a node; all node types that have one implement [IPrioritized]. */
    private int priorityAt(BlockPos pos) {
        // Nodes without a priority, or with no block entity at the position, sort as 0.
        return level.getBlockEntity(pos) instanceof IPrioritized p ? p.getPriority() : 0;
    }

    /**
     * Builds the item index from the racks, then lets the storage buses
     * add what they mirror.
     */
    private void rebuildIndex() {
        // Homes are cleared along with the amounts because they are rebuilt from the same rack
        // walk.
        amounts.clear();
        homeRack.clear();
        for (BlockPos pos : racks) {
            DriveRackBlockEntity rack = rackAt(pos);
            if (rack == null) continue;
            rack.forEachStoredItem((key, amount) -> {
                // Rack contents enter amounts directly instead of through changeIndex, so
                // listeners are not told about them here.
                if (amount <= 0) return;
                amounts.addTo(key, amount);
                homeRack.putIfAbsent(key, pos); // first rack holding the key becomes its home
                ensureId(key);
            });
        }

        // The mirrors come after the real racks.
        for (BlockPos pos : storageBuses) {
            StorageBusBlockEntity bus = storageBusAt(pos);
            if (bus != null) bus.reindex(this);
        }
    }

    /**
     * A storage bus reports a change in its target; the change goes into
     * the index right away.
     */
    public void applyExternalDelta(StorageKey key, long delta) {
        if (!valid || key == null || delta == 0) return;
        changeIndex(key, delta);
    }

    /** Sorts a node into the matching list or counter by its type. */
    private void countIn(BlockPos pos, String type) {
        switch (type) {
            case "controller" -> controllers.add(pos);
            case "drive_rack" -> racks.add(pos);
            case "terminal" -> terminalCount++;
            case "cable" -> cableCount++;
            case "bus" -> {
                buses.add(pos);
                otherCount++;
                // Every bus goes into buses; only storage bus entities also go into storageBuses.
                if (level.getBlockEntity(pos) instanceof StorageBusBlockEntity) {
                    storageBuses.add(pos);
                }
            }
            case "tank" -> {
                tanks.add(pos);
                otherCount++;
            }
            case "interface" -> {
                interfaces.add(pos);
                otherCount++;
            }
            case "security" -> {
                securityTerminals.add(pos);
                otherCount++;
            }
            case "pattern_provider" -> {
                providers.add(pos);
                otherCount++;
            }
            case "crafting_core" -> {
                craftingCores.add(pos);
                otherCount++;
            }
            case "assembler" -> {
                assemblers.add(pos);
                otherCount++;
            }
            case "craft_storage" -> {
                craftStorages.add(pos);
                otherCount++;
            }
            case "wireless" -> {
                otherCount++;
                // Wireless points that work across dimensions are tracked separately.
                if (level.getBlockEntity(pos) instanceof WirelessPointBlockEntity wp && wp.istUeberDimensionen()) {
                    dimensionsPunkte.add(pos);
                }
            }
            default -> otherCount++;
        }
    }

    private StorageBusBlockEntity storageBusAt(BlockPos pos) {
        return level.getBlockEntity(pos) instanceof StorageBusBlockEntity bus ? bus : null;
    }

    /* ----------------------------------------------------------- node changes */

    /**
     * Adds a single node to the network and merges its contents into the
     * indexes.
     */
    void addNode(BlockPos pos) {
        // Positions are stored immutable. The copy is made before the contains check, so the
        // stored and the looked-up value agree.
        pos = pos.immutable();
        if (!valid || nodes.contains(pos)) return;
        BlockEntity pulled = level.getBlockEntity(pos);
        if (!(pulled instanceof INetworkNode added) || !added.isNetworkComponent()) return;
    
        nodes.add(pos);
        countIn(pos, added.getNodeType());
        // A new controller with a lower position becomes the primary one.
        if ("controller".equals(added.getNodeType())) {
            controllers.sort(java.util.Comparator.comparingLong(BlockPos::asLong));
        }
        if (pulled instanceof DriveRackBlockEntity || pulled instanceof StorageBusBlockEntity) {
            resortStorage();
        }

        if (pulled instanceof DriveRackBlockEntity rack) mergeRack(pos, rack);
        if (pulled instanceof StorageBusBlockEntity bus) bus.reindex(this);
        if (pulled instanceof PatternProviderBlockEntity) refreshPatterns();
        ankerPflegen();
    }

    /**
     * A node was removed from the network. The removed node's block entity
     * is passed in by the caller; only it is consulted, not the level.
     */
    void removeNode(BlockPos pos, BlockEntity gone) {
        removeNodeIntern(pos, gone);
        ankerPflegen();
    }

    private void removeNodeIntern(BlockPos pos, BlockEntity gone) {
        if (!valid) return;
        // A position that is not a node is ignored, so removing the same node twice has no further
        // effect.
        if (!nodes.remove(pos)) return;
    
        // Controllers are not counted anywhere else. Removal keeps the sorted order, so the next
        // controller becomes primary.
        if (controllers.remove(pos)) return;

        if (racks.remove(pos)) {
            // Take the rack's contents out of the index.
            if (gone instanceof DriveRackBlockEntity rack) {
                rack.forEachStoredItem((key, amount) -> {
                    if (amount > 0) changeIndex(key, -amount);
                });
            }
            forgetHome(pos);
            partitionedRacks.remove(pos);
            return;
        }

        // If gone is not a node, the type is empty and the default branch runs.
        String type = gone instanceof INetworkNode n ? n.getNodeType() : "";
        switch (type) {
            case "terminal" -> terminalCount--;
            case "cable" -> cableCount--;
            case "bus" -> {
                buses.remove(pos);
                otherCount--;
                // dropMirror runs only for a bus that was actually listed as a storage bus.
                if (storageBuses.remove(pos)
                        && gone instanceof StorageBusBlockEntity bus) {
                    bus.dropMirror(this);
                }
            }
            case "tank" -> {
                tanks.remove(pos);
                otherCount--;
            }
            case "interface" -> {
                interfaces.remove(pos);
                otherCount--;
            }
            case "security" -> {
                securityTerminals.remove(pos);
                otherCount--;
            }
            case "pattern_provider" -> {
                providers.remove(pos);
                otherCount--;
                refreshPatterns();
            }
            case "crafting_core" -> {
                craftingCores.remove(pos);
                otherCount--;
            }
            case "assembler" -> {
                assemblers.remove(pos);
                otherCount--;
            }
            case "craft_storage" -> {
                craftStorages.remove(pos);
                otherCount--;
            }
            case "wireless" -> {
                otherCount--;
                dimensionsPunkte.remove(pos);
            }
            default -> otherCount--;
        }
    }

    /**
     * Takes over all nodes, lists and index entries of "other".
     */
    void absorb(StorageNetwork other) {
        // Absorbing itself or absorbing into an invalid network does nothing. The lists of other
        // are only read; other itself is left unchanged and is not invalidated here.
        if (other == this || !valid) return;
        nodes.addAll(other.nodes);
        controllers.addAll(other.controllers);
        controllers.sort(java.util.Comparator.comparingLong(BlockPos::asLong));
        racks.addAll(other.racks);
        buses.addAll(other.buses);
        storageBuses.addAll(other.storageBuses);
        // Resorting after both rack and bus lists are merged also rebuilds partitionedRacks, which
        // now includes the racks of other.
        resortStorage();
        tanks.addAll(other.tanks);
        interfaces.addAll(other.interfaces);
        dimensionsPunkte.addAll(other.dimensionsPunkte);
        securityTerminals.addAll(other.securityTerminals);
        providers.addAll(other.providers);
        craftingCores.addAll(other.craftingCores);
        assemblers.addAll(other.assemblers);
        craftStorages.addAll(other.craftStorages);
        terminalCount += other.terminalCount;
        cableCount += other.cableCount;
        otherCount += other.otherCount;
        // Merged amounts go through changeIndex. Listeners of this network hear every key, and the
        // keys get ids from this network's own counter. The ids of other are not carried over.
        for (Object2LongMap.Entry<StorageKey> e : other.amounts.object2LongEntrySet()) {
            if (e.getLongValue() > 0) changeIndex(e.getKey(), e.getLongValue());
        }
        // Where both networks have a home for a key, this network's home is kept.
        other.homeRack.forEach(homeRack::putIfAbsent);
        refreshPatterns();
        ankerPflegen();
    }

    /* --------------------------------------------------- patterns */

    /** Re-reads all providers and fills the pattern index. */
    public void refreshPatterns() {
        patterns.clear();
        for (BlockPos pos : providers) {
            if (level.getBlockEntity(pos) instanceof PatternProviderBlockEntity p) {
                p.forEachPattern(pd -> patterns.putIfAbsent(pd.resultKey(), pd));
                // putIfAbsent: on identical results, the first provider wins.
            }
        }
    }

    /** Pattern producing the given result, or null. */
    public PatternData patternFor(StorageKey result) {
        return patterns.get(result);
    }

    /** Whether a pattern for this result exists. */
    public boolean canCraft(StorageKey result) {
        return patterns.containsKey(result);
    }

    public int getPatternCount() {
        return patterns.size();
    }

    public Set<StorageKey> craftableKeys() {
        // This is the map's live key set, not a copy. It changes with the next refreshPatterns,
        // which clears it first.
        return patterns.keySet();
    }

    /* ----------------------------------------------- crafting */

    public List<BlockPos> getCraftingCores() {
        // The list itself is returned, not a copy.
        return craftingCores;
    }

    /** Sum of the crafting steps of all assemblers. */
    public int craftingStepsPerSecond() {
        int sum = 0;
        for (BlockPos pos : assemblers) {
            if (level.getBlockEntity(pos) instanceof AssemblerBlockEntity a) {
                sum += de.dratalix.quantumstorage.api.TierStats.assemblerSteps(a.getTier());
            }
        }
        return sum;
    }

    /** Sum of the capacity of all craft storages. */
    public int craftingJobLimit() {
        int sum = 0;
        for (BlockPos pos : craftStorages) {
            if (level.getBlockEntity(pos) instanceof CraftStorageBlockEntity p) {
                sum += de.dratalix.quantumstorage.api.TierStats.craftStorageSteps(p.getTier());
            }
        }
        return sum;
    }

    public int getAssemblerCount() {
        return assemblers.size();
    }

    public int getCraftStorageCount() {
        return craftStorages.size();
    }


    public int getProviderCount() {
        return providers.size();
    }

    /* ----------------------------------------------- split detection */

    /**
     * Will the network stay if `dying` disappears? true means: yes, all
     * remaining old neighbors can still reach one another (or there is
     * only one anyway). Called BEFORE removal — so `dying` is still in the
     * node set and has to be skipped explicitly.
     */
    boolean stillConnectedWithout(BlockPos dying) {
        List<BlockPos> around = new ArrayList<>(6);
        for (Direction dir : Direction.values()) {
            BlockPos next = dying.relative(dir);
            if (nodes.contains(next)) around.add(next);
        }
        if (around.size() <= 1) return true; // leaf or dead end: cannot split

        // Start: first neighbor; targets: all others. All reached = one
        // network. The dying node is still in the nodes set — therefore it must
        // explicitly be treated as an obstacle.
        Set<BlockPos> targets = new HashSet<>(around.subList(1, around.size()));
        Set<BlockPos> reachable = new HashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        reachable.add(around.get(0));
        queue.add(around.get(0));

        int budget = SPLIT_CHECK_BUDGET;
        // The budget counts polled nodes, not discovered ones: the 2,049th poll returns false.
        // With two neighbors joined only by a loop of about 3,000 cables, the search runs out at
        // 2,048 and the caller sees a split although the loop still connects them.
        while (!queue.isEmpty()) {
            if (--budget < 0) return false; // Too complex — better split.
            BlockPos pos = queue.poll();
            // A target counts as reached when it is polled, not when it is queued, so even a
            // target found early keeps costing budget until its turn. The start neighbor is never
            // in targets.
            if (targets.remove(pos) && targets.isEmpty()) return true;
            for (Direction dir : Direction.values()) {
                BlockPos next = pos.relative(dir);
                // The dying node is still in nodes, so without this skip the search would walk
                // straight through it and every removal would look harmless.
                if (next.equals(dying) || !nodes.contains(next)) continue;
                if (reachable.add(next)) queue.add(next);
            }
        }
        return false; // Some neighbor could not be reached -> split.
    }

    /* -------------------------------------------------------------- card changes */

    /**
     * A storage card was inserted into or removed from a rack: applies its
     * contents to the index and refreshes the partitioned rack list.
     */
    void applyCardDelta(BlockPos rack, Map<StorageKey, Long> contents, boolean installed) {
        if (!valid) return;
        // Null or empty contents change nothing in the index, but the partitioned rack list is
        // still rebuilt.
        if (contents != null && !contents.isEmpty()) {
            contents.forEach((key, amount) -> {
                if (amount == null || amount <= 0) return;
                changeIndex(key, installed ? amount : -amount);
                // Homes are set only when a card is installed. On removal, a home is dropped only
                // when the key's total reaches zero.
                if (installed) homeRack.putIfAbsent(key, rack); // remember the place
            });
        }
        refreshPartitionedRacks();
    }

    /**
     * Adds a newly placed rack's contents to the index and registers it if
     * it holds a partitioned card.
     */
    private void mergeRack(BlockPos rack, DriveRackBlockEntity entity) {
        entity.forEachStoredItem((key, amount) -> {
            if (amount <= 0) return;
            changeIndex(key, amount);
            homeRack.putIfAbsent(key, rack);
        });
        // resortStorage in addNode has already rebuilt partitionedRacks including this rack, so
        // the contains check is what prevents a duplicate entry.
        if (entity.hasPartitionedCard() && !partitionedRacks.contains(rack)) {
            partitionedRacks.add(rack);
        }
    }

    private void refreshPartitionedRacks() {
        partitionedRacks.clear();
        for (BlockPos pos : racks) {
            DriveRackBlockEntity rack = rackAt(pos);
            if (rack != null && rack.hasPartitionedCard()) partitionedRacks.add(pos);
        }
    }

    /** Forgets all keys whose home is the given rack. */
    private void forgetHome(BlockPos rack) {
        java.util.List<StorageKey> stale = new java.util.ArrayList<>();
        // Stale keys are collected first and removed afterwards, so the map is not changed while
        // forEach walks it.
        homeRack.forEach((key, pos) -> {
            if (rack.equals(pos)) stale.add(key);
        });
        for (StorageKey key : stale) homeRack.remove(key);
    }

    /* ------------------------------------------------------------- private helpers */

    private DriveRackBlockEntity rackAt(BlockPos pos) {
        return level.getBlockEntity(pos) instanceof DriveRackBlockEntity r ? r : null;
    }

    /**
     * The small number for a key — assigned on first use, reused thereafter.
     */
    private int ensureId(StorageKey key) {
        int id = idByKey.getInt(key);
        if (id != 0) return id;
        // Ids are never taken back, even when a key drops to zero, so an id keeps naming the same
        // key for the life of the network.
        id = nextEntryId++;
        idByKey.put(key, id);
        keyById.put(id, key);
        return id;
    }

    public boolean isValid() {
        return valid;
    }

    /** Marks this network dead, notifies all listeners and drops them. */
    void invalidate() {
        valid = false;
        // The copy lets a listener add or remove listeners during its callback without disturbing
        // this loop.
        for (NetworkListener listener : List.copyOf(listeners)) {
            listener.onNetworkInvalidated();
        }
        listeners.clear();
    }

    /* ------------------------------------------------------------------ query */

    public Set<BlockPos> getNodes() {
        return nodes;
    }

    public int getNodeCount() {
        return nodes.size();
    }

    public int getControllerCount() {
        return controllers.size();
    }

    public int getRackCount() {
        return racks.size();
    }

    public int getTerminalCount() {
        return terminalCount;
    }

    public int getCableCount() {
        return cableCount;
    }

    public int getOtherCount() {
        return otherCount;
    }

    /** Number of distinct keys in the index (not the total amount). */
    public int getItemTypeCount() {
        return amounts.size();
    }

    /** Controller positions, sorted by position. */
    public List<BlockPos> getControllers() {
        return controllers;
    }

    public List<BlockPos> getBuses() {
        return buses;
    }

    public int getBusCount() {
        return buses.size();
    }

    public int getStorageBusCount() {
        return storageBuses.size();
    }

    /** Security terminals of this network. */
    public List<BlockPos> getSecurityTerminals() {
        return securityTerminals;
    }

    public List<BlockPos> getDimensionsPunkte() {
        return dimensionsPunkte;
    }

    /** The first controller in position order is the primary one. */
    public boolean isPrimaryController(BlockPos pos) {
        return !controllers.isEmpty() && controllers.get(0).equals(pos);
    }

    /** Devices = all nodes except cables and controllers. */
    public int getDeviceCount() {
        // Racks, terminals and other nodes all count as devices. With 10 nodes, 6 cables and 2
        // controllers, there are 2 devices. The max keeps the result from going negative.
        return Math.max(0, nodes.size() - cableCount - controllers.size());
    }

    /** Total device limit of all controllers in the network. */
    public int getDeviceLimit() {
        int sum = 0;
        for (BlockPos pos : controllers) {
            if (level.getBlockEntity(pos) instanceof ControllerBlockEntity c) {
                sum += de.dratalix.quantumstorage.api.TierStats.maxDevices(c.getTier());
            }
        }
        return sum;
    }

    /** More devices than the controllers allow. */
    public boolean isOverloaded() {
        // With no loaded controller the limit is 0, so any device makes the network overloaded.
        return getDeviceCount() > getDeviceLimit();
    }

    /**
     * The network is online if its primary controller is online.
     */
    public boolean isOnline() {
        if (controllers.isEmpty()) return false;
        // Only the primary controller counts. Any other controller being online does not bring the
        // network online.
        return level.getBlockEntity(controllers.get(0)) instanceof ControllerBlockEntity c && c.isOnline();
    }

    /**
     * Draws energy from the controllers in order until the amount is covered.
     * Returns how much was drawn.
     */
    public int drainEnergy(int amount) {
        if (amount <= 0) return 0;
        int taken = 0;
        for (BlockPos pos : controllers) {
            // Controllers are drained in position order, the primary one first. Asking for 100
            // from controllers holding 30 and 80 takes 30 and then 70.
            if (taken >= amount) break;
            if (level.getBlockEntity(pos) instanceof ControllerBlockEntity c) {
                taken += c.getEnergyStorage().drain(amount - taken);
            }
        }
        return taken;
    }

    /** Energy stored in all controllers. */
    public int getStoredEnergy() {
        int sum = 0;
        for (BlockPos pos : controllers) {
            if (level.getBlockEntity(pos) instanceof ControllerBlockEntity c) {
                sum += c.getEnergyStorage().getEnergyStored();
            }
        }
        return sum;
    }

    public int getEnergyCapacity() {
        int sum = 0;
        for (BlockPos pos : controllers) {
            if (level.getBlockEntity(pos) instanceof ControllerBlockEntity c) {
                sum += c.getEnergyStorage().getMaxEnergyStored();
            }
        }
        return sum;
    }

    public long getUsedSU() {
        long sum = 0;
        for (BlockPos pos : racks) {
            DriveRackBlockEntity rack = rackAt(pos);
            if (rack != null) sum += rack.getUsedSU();
        }
        return sum;
    }

    public long getTotalCapacitySU() {
        long sum = 0;
        for (BlockPos pos : racks) {
            DriveRackBlockEntity rack = rackAt(pos);
            if (rack != null) sum += rack.getTotalCapacitySU();
        }
        return sum;
    }

    /**
     * How much of a key is in the network.
     * 0 = not in stock. Read-only, never changes the state.
     */
    public long getAmount(StorageKey key) {
        return amounts.getLong(key);
    }

    /** The key for an id, or null. */
    public StorageKey keyOf(int entryId) {
        return keyById.get(entryId);
    }

    /** A key's small number; 0 if the key has none. */
    public int idOf(StorageKey key) {
        return idByKey.getInt(key);
    }

    /** The next id to be handed out; it only grows. */
    public int getNextEntryId() {
        // After ids 1 to 5 have been handed out, this returns 6.
        return nextEntryId;
    }

    /** An entry in the index: small number, key, amount. */
    public record Entry(int id, StorageKey key, long count) {
    }

    /**
     * All entries with a positive amount, built fresh on every call.
     */
    public List<Entry> snapshot() {
        java.util.List<Entry> result = new java.util.ArrayList<>(amounts.size());
        for (Object2LongMap.Entry<StorageKey> e : amounts.object2LongEntrySet()) {
            if (e.getLongValue() <= 0) continue;
            // ensureId rather than idOf, so every entry carries a non-zero id.
            result.add(new Entry(ensureId(e.getKey()), e.getKey(), e.getLongValue()));
        }
        return result;
    }

    /**
     * Applies an amount change to the index and pushes the key's id and new
     * total to all listeners. A zero delta does nothing.
     */
    private void changeIndex(StorageKey key, long delta) {
        if (delta == 0) return;
        // An id is assigned even when the key runs out, so listeners always get a non-zero id. A
        // total of zero or less removes the key and its home and is reported as 0. For example, a
        // stock of 5 with a delta of -8 leaves no entry and sends 0.
        long total = amounts.getLong(key) + delta;
        int id = ensureId(key);
        if (total <= 0) {
            amounts.removeLong(key);
            homeRack.remove(key);
            total = 0;
        } else {
            amounts.put(key, total);
        }
        for (NetworkListener listener : listeners) {
            listener.onNetworkItemChanged(id, total);
        }
    }

    /* ---------------------------------------------------------------- insert / extract */

    /**
     * How much of the stack would fit, without inserting anything.
     */
    public int simulateInsert(ItemStack stack) {
        if (stack.isEmpty() || !valid || !isOnline()) return 0;
        StorageKey key = StorageKey.fromStack(stack);
        int goal = stack.getCount();
        int fits = 0;
        for (BlockPos pos : racks) {
            if (fits >= goal) break;
            DriveRackBlockEntity rack = rackAt(pos);
            if (rack == null) continue;
            fits += rack.simulateInsert(key, goal - fits);
        }
        // Racks first, then storage buses.
        if (fits < goal && !storageBuses.isEmpty()) {
            // Every bus is offered the same rest count, taken once before this loop and not
            // reduced per bus. With a goal of 64 and racks fitting 40, two buses each accepting 24
            // give fits = 88, which the min below caps to 64. Unlike insert, bus filters and
            // voiding are not consulted here.
            ItemStack rest = stack.copyWithCount(goal - fits);
            for (BlockPos pos : storageBuses) {
                if (fits >= goal) break;
                StorageBusBlockEntity bus = storageBusAt(pos);
                if (bus != null) fits += bus.simulateInsert(rest);
            }
        }
        return Math.min(fits, goal);
    }

    /**
     * Offers the stack to storage buses: with onlyFiltered, only to those
     * that prefer it; otherwise only to those without a filter.
     */
    private ItemStack offerToStorageBuses(ItemStack remaining, boolean onlyFiltered) {
        if (remaining.isEmpty() || storageBuses.isEmpty()) return remaining;
        for (BlockPos pos : storageBuses) {
            StorageBusBlockEntity bus = storageBusAt(pos);
            if (bus == null) continue;
            // With onlyFiltered, buses that do not prefer the item are skipped; otherwise buses
            // with any filter are skipped. A bus with a filter that does not match the item is
            // never offered it.
            if (onlyFiltered ? !bus.prefers(remaining) : bus.hasFilter()) continue;
            remaining = bus.insertIntoTarget(remaining);
            if (remaining.isEmpty()) break;
        }
        return remaining;
    }

    /**
     * Inserts as much as fits and returns the rest.
     */
    public ItemStack insert(ItemStack stack) {
        if (stack.isEmpty() || !valid || !isOnline()) return stack;
        StorageKey key = StorageKey.fromStack(stack);
        int before = stack.getCount();

        // First storage buses that prefer the item, then racks whose
        // partitioned card accepts it.
        stack = offerToStorageBuses(stack, true);
        if (!stack.isEmpty() && !partitionedRacks.isEmpty()) {
            for (BlockPos pos : partitionedRacks) {
                DriveRackBlockEntity rack = rackAt(pos);
                if (rack == null || !rack.acceptsPartitioned(key)) continue;
                int had = stack.getCount();
                stack = rack.insertItem(stack);
                // A partitioned rack that takes items overwrites the home with put, while ordinary
                // racks below only claim a home with putIfAbsent.
                if (stack.getCount() < had) homeRack.put(key, pos); // here the amount grew
                if (stack.isEmpty()) break;
            }
        }

        BlockPos home = homeRack.get(key);
        if (home != null) {
            DriveRackBlockEntity rack = rackAt(home);
            if (rack != null) stack = rack.insertItem(stack);
            else {
                // The home position no longer holds a rack, so the home is dropped and the loop
                // below skips nothing.
                homeRack.remove(key);
                home = null;
            }
        }
        if (!stack.isEmpty()) {
            for (BlockPos pos : racks) {
                // The home rack was already offered the stack above.
                if (pos.equals(home)) continue;
                DriveRackBlockEntity rack = rackAt(pos);
                if (rack == null) continue;
                int had = stack.getCount();
                stack = rack.insertItem(stack);
                if (stack.getCount() < had) homeRack.putIfAbsent(key, pos); // location of the new amount
                if (stack.isEmpty()) break;
            }
        }
        // Then storage buses without a filter; what is left may still be
        // voided, see vernichteUeberlauf.
        stack = offerToStorageBuses(stack, false);

        // before - count covers everything placed in buses and racks. Voided leftovers are handled
        // after this line, so they never enter the index.
        int inserted = before - stack.getCount();
        if (inserted > 0) changeIndex(key, inserted);
        return vernichteUeberlauf(stack);
    }

    /**
     * If any storage bus voids this item, the leftover is destroyed.
     * Otherwise it is returned unchanged.
     */
    private ItemStack vernichteUeberlauf(ItemStack remaining) {
        if (remaining.isEmpty() || storageBuses.isEmpty()) return remaining;
        for (BlockPos pos : storageBuses) {
            StorageBusBlockEntity bus = storageBusAt(pos);
            if (bus != null && bus.vernichtet(remaining)) return ItemStack.EMPTY;
        }
        return remaining;
    }

    /**
     * Takes out up to amount: home rack first, then the other racks,
     * then the storage buses' targets.
     */
    public ItemStack extract(StorageKey key, int amount) {
        if (key == null || amount <= 0 || !valid || !isOnline()) return ItemStack.EMPTY;
        long available = amounts.getLong(key);
        if (available <= 0) return ItemStack.EMPTY;
        // The request is capped by the indexed amount. If the index shows less than the racks
        // hold, only the indexed amount can be drawn. An amount of 64 with 10 indexed gives want =
        // 10. The cast is within int range because the min includes the int amount.
        int want = (int) Math.min(amount, available);
        int drawn = 0;
        BlockPos home = homeRack.get(key);
        if (home != null) {
            DriveRackBlockEntity rack = rackAt(home);
            if (rack != null) drawn += rack.extractItem(key, want);
        }
        if (drawn < want) {
            for (BlockPos pos : racks) {
                // The home rack was already drawn from above.
                if (pos.equals(home)) continue;
                DriveRackBlockEntity rack = rackAt(pos);
                if (rack == null) continue;
                drawn += rack.extractItem(key, want - drawn);
                if (drawn >= want) break;
            }
        }
        // If the racks run out, the storage buses' targets help.
        if (drawn < want && !storageBuses.isEmpty()) {
            for (BlockPos pos : storageBuses) {
                StorageBusBlockEntity bus = storageBusAt(pos);
                if (bus == null) continue;
                drawn += bus.extractFromTarget(key, want - drawn);
                if (drawn >= want) break;
            }
        }
        if (drawn <= 0) return ItemStack.EMPTY;
        changeIndex(key, -drawn);
        return key.toStack(drawn);
    }

    /* --------------------------------------------------------------------- locations */

    /**
     * A place where a key is stored: a rack card slot (kiste = false), or a
     * storage bus (kiste = true, platz = -1).
     */
    public record Fundort(BlockPos pos, boolean kiste, int platz, long menge) {
    }

    /**
     * Up to [max] places where [key] lies, largest amount first. Racks are
     * listed per slot, storage buses with their mirrored amount.
     * Read-only, never changes the state.
     */
    public List<Fundort> fundorte(StorageKey key, int max) {
        java.util.List<Fundort> hits = new java.util.ArrayList<>();
        if (key == null || !valid || max <= 0) return hits;
        for (BlockPos pos : racks) {
            DriveRackBlockEntity rack = rackAt(pos);
            if (rack == null) continue;
            int slots = rack.getInventory().getContainerSize();
            for (int slot = 0; slot < slots; slot++) {
                long amount = rack.mengeInKarte(slot, key);
                if (amount > 0) hits.add(new Fundort(pos, false, slot, amount));
            }
        }
        for (BlockPos pos : storageBuses) {
            StorageBusBlockEntity bus = storageBusAt(pos);
            if (bus == null) continue;
            long amount = bus.gespiegelteMenge(key);
            if (amount > 0) hits.add(new Fundort(pos, true, -1, amount));
        }
        // The sort is stable, so among equal amounts, rack slots come before buses and racks keep
        // their priority order.
        hits.sort(java.util.Comparator.comparingLong(Fundort::menge).reversed());
        // The sublist is copied, so the caller gets a list that does not depend on the full hit
        // list.
        return hits.size() <= max ? hits : new java.util.ArrayList<>(hits.subList(0, max));
    }

    /* ---------------------------------------- fluids */

    public List<BlockPos> getTanks() {
        return tanks;
    }

    public List<BlockPos> getInterfaces() {
        return interfaces;
    }

    public int getTankCount() {
        return tanks.size();
    }

    private TankBlockEntity tankAt(BlockPos pos) {
        return level.getBlockEntity(pos) instanceof TankBlockEntity t ? t : null;
    }

    /** Summary view: each fluid type with the total contents of all tanks and racks. */
    public List<FluidEntry> fluidSnapshot() {
        Object2LongOpenHashMap<FluidKey> sums = new Object2LongOpenHashMap<>();
        for (BlockPos pos : tanks) {
            TankBlockEntity tank = tankAt(pos);
            if (tank == null || tank.getFluidTank().isEmpty()) continue;
            FluidStack f = tank.getFluidTank().getFluid();
            sums.addTo(FluidKey.fromStack(f), f.getAmount());
        }
        for (BlockPos pos : racks) {
            DriveRackBlockEntity rack = rackAt(pos);
            if (rack != null) rack.forEachStoredFluid(sums::addTo);
        }
        List<FluidEntry> out = new ArrayList<>(sums.size());
        for (Object2LongMap.Entry<FluidKey> e : sums.object2LongEntrySet()) {
            // Only positive sums are listed; tanks and racks are read live on every call.
            if (e.getLongValue() > 0) out.add(new FluidEntry(e.getKey(), e.getLongValue()));
        }
        out.sort(java.util.Comparator.comparingLong(FluidEntry::amount).reversed());
        return out;
    }

    /** One fluid type with its total amount in the network. */
    public record FluidEntry(FluidKey key, long amount) {
    }

    /** Fluid stored in all tanks and racks, in mB. */
    public long getFluidUsed() {
        long sum = 0;
        for (BlockPos pos : tanks) {
            TankBlockEntity tank = tankAt(pos);
            if (tank != null) sum += tank.getFluidTank().getFluidAmount();
        }
        for (BlockPos pos : racks) {
            DriveRackBlockEntity rack = rackAt(pos);
            if (rack != null) sum += rack.getFluidUsedMb();
        }
        return sum;
    }

    public long getFluidCapacity() {
        long sum = 0;
        for (BlockPos pos : tanks) {
            TankBlockEntity tank = tankAt(pos);
            if (tank != null) sum += tank.getFluidTank().getCapacity();
        }
        for (BlockPos pos : racks) {
            DriveRackBlockEntity rack = rackAt(pos);
            if (rack != null) sum += rack.getFluidCapacityMb();
        }
        return sum;
    }

    public long getFluidAmount(FluidKey key) {
        if (key == null) return 0;
        long sum = 0;
        for (BlockPos pos : tanks) {
            TankBlockEntity tank = tankAt(pos);
            if (tank == null || tank.getFluidTank().isEmpty()) continue;
            if (FluidKey.fromStack(tank.getFluidTank().getFluid()).equals(key)) {
                sum += tank.getFluidTank().getFluid().getAmount();
            }
        }
        for (BlockPos pos : racks) {
            DriveRackBlockEntity rack = rackAt(pos);
            if (rack != null) sum += rack.getFluidAmount(key);
        }
        return sum;
    }

    /**
     * Stores fluid: racks first, then tanks that already hold fluid, then
     * empty tanks. Returns how much could be accepted.
     */
    public int insertFluid(FluidStack stack, IFluidHandler.FluidAction action) {
        if (stack == null || stack.isEmpty() || !valid || !isOnline()) return 0;
        FluidKey key = FluidKey.fromStack(stack);
        boolean simulate = action.simulate();
        // remaining holds the amount accepted so far, not what is left. For a 1,000 mB stack where
        // racks take 600, remaining is 600 and the tanks are offered 400.
        int remaining = 0;
        for (BlockPos pos : racks) {
            if (remaining >= stack.getAmount()) break;
            DriveRackBlockEntity rack = rackAt(pos);
            if (rack == null) continue;
            // Racks get the simulate flag, while the tanks below get the action itself.
            remaining += rack.insertFluid(key, stack.getAmount() - remaining, simulate);
        }
        // In pass 0 only tanks that already hold fluid, in pass 1
        // the empty ones.
        for (int pass = 0; pass < 2 && remaining < stack.getAmount(); pass++) {
            for (BlockPos pos : tanks) {
                if (remaining >= stack.getAmount()) break;
                TankBlockEntity tank = tankAt(pos);
                if (tank == null) continue;
                boolean isEmpty = tank.getFluidTank().isEmpty();
                // Tanks that already hold fluid fill up first, so empty tanks stay free until no
                // filled tank takes more.
                if ((pass == 0 ? isEmpty : !isEmpty)) continue;
                remaining += tank.getFluidTank().fill(stack.copyWithAmount(stack.getAmount() - remaining), action);
            }
        }
        return remaining;
    }

    /**
     * Removes fluid: racks first, then tanks holding this fluid.
     */
    public FluidStack extractFluid(FluidKey key, int amount, IFluidHandler.FluidAction action) {
        if (key == null || amount <= 0 || !valid || !isOnline()) return FluidStack.EMPTY;
        boolean simulate = action.simulate();
        int drained = 0;
        for (BlockPos pos : racks) {
            if (drained >= amount) break;
            DriveRackBlockEntity rack = rackAt(pos);
            if (rack == null) continue;
            drained += rack.extractFluid(key, amount - drained, simulate);
        }
        for (BlockPos pos : tanks) {
            if (drained >= amount) break;
            TankBlockEntity tank = tankAt(pos);
            if (tank == null || tank.getFluidTank().isEmpty()) continue;
            if (!FluidKey.fromStack(tank.getFluidTank().getFluid()).equals(key)) continue;
            drained += tank.getFluidTank().drain(amount - drained, action).getAmount();
        }
        return drained <= 0 ? FluidStack.EMPTY : key.toStack(drained);
    }

    public void addListener(NetworkListener listener) {
        // Duplicates, as judged by equals, are added only once.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(NetworkListener listener) {
        listeners.remove(listener);
    }
}
