/*
 * Mirrors the filtered contents of the inventory this bus faces into a storage network as a count
 * per key, and sends the network only the differences. Each tick, transfer counts up, and every
 * scanTicks() ticks rescan builds a fresh tally. It reports each key's change through
 * applyExternalDelta, sends a negative delta for keys that vanished, and then replaces the mirror
 * with the tally. insertIntoTarget and extractFromTarget update the mirror at once, so the next
 * rescan sees no difference for those moves. When the inventory has more slots than the tier
 * allows, the whole mirror is withdrawn, and inserts and extracts do nothing.
 */
package de.dratalix.quantumstorage.block.entity;

import de.dratalix.quantumstorage.api.IPrioritized;
import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.api.storage.StorageKey;
import de.dratalix.quantumstorage.init.ModBlockEntities;
import de.dratalix.quantumstorage.network.StorageNetwork;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/**
 * Vorrats-Bus — spiegelt das Inventar vor sich ins Netz und lagert
 * gefilterte Items direkt dort ein bzw. wieder aus.
 *
 * <p>Die Spiegelung wird in Takten ({@link #scanTicks}) nachgelesen; Aenderungen
 * gegenueber dem letzten Stand gehen als Delta ans Netz.
 */
public class StorageBusBlockEntity extends BusBlockEntity {

    /** Gespiegelter Inhalt des Inventars vor dem Bus. */
    private final Object2LongOpenHashMap<StorageKey> mirror = new Object2LongOpenHashMap<>();
    /**
     * Ticks since the last rescan. Both transfer and reindex reset it to 0.
     */
    private int sinceScan = 0;
    /**
     * Slot count from the last rescan with an inventory present. It is kept even when that count
     * was too high, so the status can show it.
     */
    private int lastSlots = 0;
    /**
     * Set by rescan. While true, simulateInsert, insertIntoTarget and extractFromTarget refuse to
     * touch the inventory.
     */
    private boolean tooManySlots = false;

    public StorageBusBlockEntity(BlockPos pos, BlockState state, int tier) {
        super(ModBlockEntities.STORAGE_BUS_BE.get(), pos, state, tier);
    }

    @Override
    protected int baseMilliPerTick() {
        return 1_000;
    }

    private int scanTicks() {
        // The tier's interval is divided by speedFactor() with integer division and floored at 1.
        // For example, an interval of 40 with factor 3 gives 13 ticks. A factor larger than the
        // interval would give 0, which becomes 1, so a scan runs every tick.
        return Math.max(1, TierStats.storageScanTicks(tier) / speedFactor());
    }

    // ----------------------------------------------------------------------
    // Nachlesen
    // ----------------------------------------------------------------------

    @Override
    protected void transfer(StorageNetwork network, IItemHandler target, int perTickMilli) {
        // Den Stand nur in Takten nachlesen.
        if (++sinceScan < scanTicks()) return;
        // The counter is reset before scanning, so the next scan comes a full interval later.
        sinceScan = 0;
        rescan(network, target);
    }

    /** Liest die Kiste sofort neu ein. */
    public void reindex(StorageNetwork network) {
        // With the mirror emptied, rescan treats every matching stack as new and reports its full
        // count as a delta.
        mirror.clear();
        sinceScan = 0;
        rescan(network, target());
    }

    private void rescan(StorageNetwork network, IItemHandler target) {
        // Without an inventory, the mirror, lastSlots and tooManySlots all keep their last values.
        if (target == null) return;
        int slots = target.getSlots();
        lastSlots = slots;
        int max = TierStats.storageMaxSlots(tier);
        tooManySlots = slots > max;
        if (tooManySlots) {
            // The mirror stays empty until a later scan finds an allowed slot count. Then every
            // matching stack is reported again in full.
            dropMirror(network); // bisherige Anteile aus dem Netz nehmen
            return;
        }

        // Counts of one key are summed across slots. For example, 10 items in slot 0 and 5 in slot
        // 3 give 15.
        Object2LongOpenHashMap<StorageKey> seen = new Object2LongOpenHashMap<>();
        for (int i = 0; i < slots; i++) {
            ItemStack s = target.getStackInSlot(i);
            if (!s.isEmpty() && matchesFilter(s)) {
                seen.addTo(StorageKey.fromStack(s), s.getCount());
            }
        }
        for (Object2LongMap.Entry<StorageKey> e : seen.object2LongEntrySet()) {
            // A key that is missing from the mirror reads as 0, the map's default return value.
            // For example, a mirror of 15 against a fresh count of 12 sends -3.
            long delta = e.getLongValue() - mirror.getLong(e.getKey());
            if (delta != 0L) network.applyExternalDelta(e.getKey(), delta);
        }
        // Keys that are no longer in the inventory at all are withdrawn with their full mirrored
        // count.
        for (Object2LongMap.Entry<StorageKey> e : mirror.object2LongEntrySet()) {
            if (!seen.containsKey(e.getKey()) && e.getLongValue() != 0L) {
                network.applyExternalDelta(e.getKey(), -e.getLongValue());
            }
        }
        mirror.clear();
        // The mirror now holds exactly the counts of this scan.
        mirror.putAll(seen);
    }

    /** Nimmt alle gespiegelten Anteile aus dem Netz zurueck. */
    public void dropMirror(StorageNetwork network) {
        for (Object2LongMap.Entry<StorageKey> e : mirror.object2LongEntrySet()) {
            if (e.getLongValue() != 0L) {
                network.applyExternalDelta(e.getKey(), -e.getLongValue());
            }
        }
        // Clearing the mirror after withdrawing means a later rescan reports everything fresh,
        // with nothing counted twice.
        mirror.clear();
    }

    /** Gespiegelte Menge einer Sorte hinter diesem Bus. */
    public long gespiegelteMenge(StorageKey key) {
        // Keys that are not mirrored, and null, give 0.
        return key == null ? 0L : mirror.getLong(key);
    }

    /** Reicht jeden gespiegelten Eintrag an den Consumer weiter. */
    public void forEachMirrored(BiConsumer<StorageKey, Long> consumer) {
        for (Object2LongMap.Entry<StorageKey> e : mirror.object2LongEntrySet()) {
            consumer.accept(e.getKey(), e.getLongValue());
        }
    }

    // ----------------------------------------------------------------------
    // Filter
    // ----------------------------------------------------------------------

    public boolean prefers(ItemStack stack) {
        // True only when a filter is set. A bus without a filter never prefers a stack, even if
        // matchesFilter would accept it.
        return hasFilter() && matchesFilter(stack);
    }

    // ----------------------------------------------------------------------
    // Void-Karte
    // ----------------------------------------------------------------------

    @Override
    protected boolean usesVoidCard() {
        return true;
    }

    /** Soll dieser Stack vernichtet werden (Void-Karte gesteckt und Filter passt)? */
    public boolean vernichtet(ItemStack stack) {
        return hasVoidCard() && matchesFilter(stack);
    }

    /** Wie viele Items die Kiste aufnehmen wuerde (nur simuliert). */
    public int simulateInsert(ItemStack stack) {
        IItemHandler target = target();
        if (target == null || tooManySlots || !matchesFilter(stack)) return 0;
        // Only a copy is inserted, in simulate mode, so neither the inventory nor the caller's
        // stack changes.
        ItemStack left = ItemHandlerHelper.insertItem(target, stack.copy(), true);
        return stack.getCount() - left.getCount();
    }

    /**
     * Legt ins Inventar vor dem Bus und zaehlt die eingelegte Menge sofort
     * in der Spiegelung mit.
     */
    public ItemStack insertIntoTarget(ItemStack stack) {
        IItemHandler target = target();
        // A refused stack comes back unchanged, so the caller keeps all of it.
        if (target == null || tooManySlots || stack.isEmpty() || !matchesFilter(stack)) return stack;
        ItemStack left = ItemHandlerHelper.insertItem(target, stack, false);
        int inserted = stack.getCount() - left.getCount();
        if (inserted > 0) {
            // Counting the inserted items now means the next rescan finds the same total and
            // reports no delta for them.
            mirror.addTo(StorageKey.fromStack(stack), inserted);
        }
        return left;
    }

    /** Holt Items einer Sorte aus dem Inventar vor dem Bus. */
    public int extractFromTarget(StorageKey key, int amount) {
        IItemHandler target = target();
        if (target == null || tooManySlots || key == null || amount <= 0) return 0;
        // Nothing is taken while the mirror holds none of this key, even if the inventory does,
        // for example before the first scan.
        if (mirror.getLong(key) <= 0L) return 0;
        int done = 0;
        int slots = target.getSlots();
        for (int i = 0; i < slots && done < amount; i++) {
            ItemStack s = target.getStackInSlot(i);
            if (!s.isEmpty() && StorageKey.fromStack(s).equals(key)) {
                // Each slot is asked only for the amount still missing, and slots are walked in
                // order until the request is met.
                done += target.extractItem(i, amount - done, false).getCount();
            }
        }
        if (done > 0) {
            long left = mirror.getLong(key) - done;
            // Entries that reach zero or below are removed, so the mirror holds only positive
            // counts.
            if (left <= 0L) mirror.removeLong(key);
            else mirror.put(key, left);
        }
        return done;
    }

    // ----------------------------------------------------------------------
    // Handler
    // ----------------------------------------------------------------------

    private IItemHandler target() {
        if (level == null) return null;
        BlockState state = getBlockState();
        // A block state without FACING has no front, so it has no inventory.
        if (!state.hasProperty(BlockStateProperties.FACING)) return null;
        Direction facing = state.getValue(BlockStateProperties.FACING);
        // The handler of the block in front is asked for the side that faces back toward the bus.
        return level.getCapability(Capabilities.ItemHandler.BLOCK,
                worldPosition.relative(facing), facing.getOpposite());
    }

    // ----------------------------------------------------------------------
    // Karten: Vorrang
    // ----------------------------------------------------------------------

    @Override
    public boolean usesPriority() {
        return true;
    }

    @Override
    public Component getStatusMessage(String name) {
        String what = filterSummary("alles");
        // Three cases are checked in order: no inventory, too many slots, or a normal summary
        // showing the last slot count and the number of mirrored keys.
        String state = target() == null ? "§ckein Inventar davor"
                : tooManySlots ? "§czu viele Faecher (" + lastSlots + ")"
                : "§a" + lastSlots + " Faecher, " + mirror.size() + " Sorten";
        return Component.literal("§b[" + name + " T" + tier + "]§r Nimmt: §e"
                + what + " §r| Nachlesen alle §e" + scanTicks() + " Ticks §r| Karten: §e"
                + upgradeSummary() + " §r| Vorrang: §e"
                + IPrioritized.label(getPriority()) + " §r| " + state);
    }
}
