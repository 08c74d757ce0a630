package de.dratalix.quantumstorage.api.storage;

import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.Collections;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Besitz-Speicher einer Flüssigkeitsspeicherkarte, gemessen in Millibuckets (mB).
 * Es werden höchstens {@link #MAX_TYPES} verschiedene Flüssigkeiten aufgenommen,
 * die sich die Gesamtkapazität teilen.
 *
 * Mengenlogik bewusst ganzzahlig und mB-genau — kein Float, kein Drift.
 * Serialisation wie StorageCardData als NBT.
 */
public class FluidCardData {

    /** Max. verschiedene Flüssigkeiten — weitere werden abgewiesen. */
    public static final int MAX_TYPES = 8;

    private final long maxMb;
    private long usedMb = 0;
    private final Object2LongOpenHashMap<FluidKey> inhalt = new Object2LongOpenHashMap<>();

    public FluidCardData(long maxMb) {
        // A negative capacity is clamped to 0, so such a card accepts nothing.
        this.maxMb = Math.max(0, maxMb);
    }

    /**
     * Wie viel passt noch hinein (in mB)? Die MAX_TYPES-Grenze greift nur für
     * NEUE Flüssigkeiten; vorhandene sind davon nicht betroffen.
     */
    public long canInsert(FluidKey key, long amount) {
        if (key == null || amount <= 0) {
            return 0;
        }
        // The type cap only blocks fluids not yet stored; with 8 fluids present a 9th gets 0,
        // while any of the 8 can still take up to the free space.
        if (!inhalt.containsKey(key) && inhalt.size() >= MAX_TYPES) {
            return 0;
        }
        // The outer max keeps the result at 0 or above when usedMb exceeds maxMb after a load:
        // maxMb 1000, usedMb 1200 gives min(amount, -200), so 0.
        return Math.max(0, Math.min(amount, maxMb - usedMb));
    }

    /** Nimmt {@code amount} mB auf, gibt die effektiv eingefügte Menge zurück. */
    public long insert(FluidKey key, long amount) {
        long passt = canInsert(key, amount);
        if (passt <= 0) {
            return 0;
        }
        // addTo starts from 0 for a new key and adds for an existing one.
        inhalt.addTo(key, passt);
        usedMb += passt;
        return passt;
    }

    /** Zieht bis zu {@code amount} mB der Flüssigkeit heraus, gibt die tatsächliche Menge zurück. */
    public long extract(FluidKey key, long amount) {
        if (key == null || amount <= 0) {
            return 0;
        }
        long da = inhalt.getLong(key);
        if (da <= 0) {
            return 0;
        }
        long raus = Math.min(amount, da);
        long rest = da - raus;
        // Empty entries are removed so that getTypeCount drops and the slot frees up for
        // MAX_TYPES.
        if (rest > 0) {
            inhalt.put(key, rest);
        } else {
            inhalt.removeLong(key);
        }
        usedMb -= raus;
        // Floors the total at 0, so it never goes negative.
        if (usedMb < 0) usedMb = 0;
        return raus;
    }

    /** Bestand der Flüssigkeit in mB (0 wenn nicht vorhanden). */
    public long getAmount(FluidKey key) {
        return key == null ? 0 : inhalt.getLong(key);
    }

    public long getUsedMb() {
        return usedMb;
    }

    public long getMaxMb() {
        return maxMb;
    }

    public int getTypeCount() {
        return inhalt.size();
    }

    public boolean isEmpty() {
        return inhalt.isEmpty();
    }

    public Map<FluidKey, Long> getContents() {
        return Collections.unmodifiableMap(inhalt);
    }

    // ---- Serialisation (SavedData) -----------------------------------------

    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        var it = inhalt.object2LongEntrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            // Entries at zero or below are not written.
            if (e.getLongValue() <= 0) continue;
            CompoundTag one = new CompoundTag();
            // The fluid is saved as a 1 mB stack so it is not empty; the real amount goes into
            // "Menge".
            one.put("Fluid", e.getKey().toStack(1).save(registries));
            one.putLong("Menge", e.getLongValue());
            list.add(one);
        }
        tag.put("Fluessigkeiten", list);
        return tag;
    }

    public static FluidCardData load(CompoundTag tag, HolderLookup.Provider registries, long maxMb) {
        FluidCardData data = new FluidCardData(maxMb);
        ListTag list = tag.getList("Fluessigkeiten", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag one = list.getCompound(i);
            long menge = one.getLong("Menge");
            // Entries with no positive amount or an unreadable fluid are dropped during load.
            if (menge <= 0) continue;
            FluidStack stack = FluidStack.parse(registries, one.get("Fluid")).orElse(FluidStack.EMPTY);
            if (!stack.isEmpty()) {
                data.restore(FluidKey.fromStack(stack), menge);
            }
        }
        return data;
    }

    /**
     * Bypasses the capacity and type checks, so a loaded card can hold more than maxMb or
     * MAX_TYPES.
     */
    private void restore(FluidKey key, long mb) {
        inhalt.addTo(key, mb);
        usedMb += mb;
    }
}
