package de.dratalix.quantumstorage.api.storage;

import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * Besitz-Speicher einer Speicherkarte, gemessen in SU.
 * Es werden höchstens {@link #MAX_TYPES} verschiedene Typen aufgenommen,
 * die sich die Gesamtkapazität teilen.
 *
 * Mengenlogik bewusst ganzzahlig — kein Float, kein Drift.
 */
public class StorageCardData {

    /** Max. verschiedene Typen — weitere werden abgewiesen. */
    public static final int MAX_TYPES = 64;
    /** Max. Einträge in einer Typenpartition. */
    public static final int MAX_PARTITION = 9;

    private final long maxSU;
    private long usedSU = 0;
    private final Object2LongOpenHashMap<StorageKey> inventory = new Object2LongOpenHashMap<>();
    /** Leer = keine Partition; sonst Whitelist — nur diese Typen werden aufgenommen. */
    private final LinkedHashSet<StorageKey> partition = new LinkedHashSet<>();

    public StorageCardData(long maxSU) {
        // A negative capacity is clamped to 0, so such a card accepts nothing.
        this.maxSU = Math.max(0, maxSU);
    }

    // ---- Typenpartition ----------------------------------------------------

    public boolean isPartitioned() {
        return !partition.isEmpty();
    }

    /** Lässt die Partition dieser Karte den Typ zu? */
    public boolean allows(StorageKey key) {
        // With an empty partition, every type is allowed.
        return partition.isEmpty() || partition.contains(key);
    }

    public Set<StorageKey> getPartition() {
        return Collections.unmodifiableSet(partition);
    }

    /** Setzt die Partition (leere Liste hebt sie auf). Begrenzt auf {@link #MAX_PARTITION}. */
    public void setPartition(Collection<StorageKey> keys) {
        // Clearing first means the call replaces rather than merges.
        partition.clear();
        for (StorageKey k : keys) {
            // Null keys are skipped, and keys beyond MAX_PARTITION are silently dropped in the
            // collection's iteration order.
            if (k != null && partition.size() < MAX_PARTITION) {
                partition.add(k);
            }
        }
    }

    /** Wie viele Stück passen noch hinein? Berücksichtigt Partition,
     *  Typgrenze und freie SU. */
    public long canInsert(StorageKey key, long amount) {
        if (amount <= 0) return 0;
        // Partition: Typen außerhalb der Whitelist werden gar nicht aufgenommen.
        if (!allows(key)) return 0;
        // The type cap only applies to keys not yet stored.
        if (!inventory.containsKey(key) && inventory.size() >= MAX_TYPES) {
            return 0;
        }
        // The cost is at least 1, so the division below never divides by zero.
        long cost = Math.max(1, key.getSUCostPerItem());
        long free = maxSU - usedSU;
        // Free space is negative when a load restored more than maxSU.
        if (free <= 0) return 0;
        // Whole items only: 11 free SU at cost 2 gives 5 items, and 1 SU stays unused.
        return Math.max(0, Math.min(amount, free / cost));
    }

    /** Nimmt {@code amount} Items auf, gibt die effektiv eingefügte Menge zurück. */
    public long insert(StorageKey key, long amount) {
        long toInsert = canInsert(key, amount);
        if (toInsert <= 0) return 0;
        long cost = Math.max(1, key.getSUCostPerItem());
        inventory.addTo(key, toInsert);
        // Usage grows by items times cost; 5 damageable items take 10 SU.
        usedSU += toInsert * cost;
        return toInsert;
    }

    /** Zieht bis zu {@code amount} Items heraus, gibt die tatsächlich gezogene Menge zurück. */
    public long extract(StorageKey key, long amount) {
        if (amount <= 0) return 0;
        long current = inventory.getLong(key);
        if (current <= 0) return 0;
        long toExtract = Math.min(amount, current);
        long left = current - toExtract;
        if (left > 0) {
            inventory.put(key, left);
        } else {
            inventory.removeLong(key);
        }
        // This uses the same per-item cost as insert, so inserting and extracting the same key
        // nets to zero.
        usedSU -= toExtract * Math.max(1, key.getSUCostPerItem());
        // Floors the total at 0, so it never goes negative.
        if (usedSU < 0) usedSU = 0;
        return toExtract;
    }

    public boolean contains(StorageKey key) {
        return inventory.containsKey(key);
    }

    public long getAmount(StorageKey key) {
        // A missing key yields the map's default of 0.
        return inventory.getLong(key);
    }

    public long getUsedSU() {
        return usedSU;
    }

    public long getMaxSU() {
        return maxSU;
    }

    public long getFreeSU() {
        return Math.max(0, maxSU - usedSU);
    }

    public int getTypeCount() {
        return inventory.size();
    }

    public boolean isEmpty() {
        return inventory.isEmpty();
    }

    public Map<StorageKey, Long> getContents() {
        return Collections.unmodifiableMap(inventory);
    }

    // ---- Serialisation (SavedData) -----------------------------------------

    /** Komponentenauflösung über den RegistryAccess (DataComponent-API). */
    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        var it = inventory.object2LongEntrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            if (e.getLongValue() <= 0) continue;
            CompoundTag one = new CompoundTag();
            one.put("Item", e.getKey().save(registries));
            one.putLong("Count", e.getLongValue());
            list.add(one);
        }
        tag.put("Items", list);
        // The partition is only written when set; a missing tag loads as unpartitioned.
        if (!partition.isEmpty()) {
            ListTag fest = new ListTag();
            for (StorageKey k : partition) fest.add(k.save(registries));
            tag.put("Partition", fest);
        }
        return tag;
    }

    public static StorageCardData load(CompoundTag tag, HolderLookup.Provider registries, long maxSU) {
        StorageCardData data = new StorageCardData(maxSU);
        ListTag list = tag.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag one = list.getCompound(i);
            long count = one.getLong("Count");
            if (count <= 0) continue;
            // Items that cannot be parsed are skipped.
            StorageKey.load(one.get("Item"), registries)
                    .ifPresent(key -> data.restore(key, count));
        }
        // getList returns an empty list when the tag is absent.
        ListTag fest = tag.getList("Partition", Tag.TAG_COMPOUND);
        // Saved keys are capped at MAX_PARTITION; the LinkedHashSet keeps their saved order.
        for (int i = 0; i < fest.size() && data.partition.size() < MAX_PARTITION; i++) {
            StorageKey.load(fest.get(i), registries).ifPresent(data.partition::add);
        }
        return data;
    }

    /** Lädt Bestand direkt (ohne Kapazitäts- und Typprüfung). */
    private void restore(StorageKey key, long count) {
        inventory.addTo(key, count);
        usedSU += count * Math.max(1, key.getSUCostPerItem());
    }
}
