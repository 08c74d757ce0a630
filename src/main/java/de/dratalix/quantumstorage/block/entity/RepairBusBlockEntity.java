/*
 * Repairs damaged items held in a storage network, one item per transfer call. transfer asks
 * findRepairable for a key: with a filter, the first damaged variant of the filtered item; without
 * one, the next match in a rolling scan of entry ids. It then extracts one unit and, when energy
 * is enabled, drains energy per repair point. It lowers the damage and reinserts the stack,
 * dropping anything the network refuses above the block. lastRepaired keeps the latest result for
 * the status line.
 */
package de.dratalix.quantumstorage.block.entity;

import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.api.storage.StorageKey;
import de.dratalix.quantumstorage.init.ModBlockEntities;
import de.dratalix.quantumstorage.network.StorageNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

/** REPAIR_BUS - flickt beschaedigte Werkzeuge und Ruestung im Lager aus;
 * kostet pro Reparatur-Punkt Strom. */
public class RepairBusBlockEntity extends BusBlockEntity {

    /**
     * Without a filter, at most this many ids are checked per call; cursor keeps the position
     * between calls, so successive calls walk the whole id range window by window.
     */
    private static final int SCAN_WINDOW = 96;

    /**
     * Next entry id to check. Ids start at 1, and the cursor wraps back to 1 once it reaches the
     * next id the network would hand out.
     */
    private int cursor = 1;
    /**
     * Points repaired by the most recent transfer, or zero when nothing was found or nothing could
     * be paid for; getStatusMessage only tests whether it is above zero.
     */
    private int lastRepaired = 0;

    public RepairBusBlockEntity(BlockPos pos, BlockState state, int tier) {
        super(ModBlockEntities.REPAIR_BUS_BE.get(), pos, state, tier);
    }

    @Override
    protected boolean needsTarget() {
        return false; // der Bus arbeitet im Lager, nicht in einer Maschine oben
    }

    @Override
    protected int baseMilliPerTick() {
        return TierStats.repairMilliPerTick(tier);
    }

    @Override
    protected void transfer(StorageNetwork network, IItemHandler target, int budget) {
        StorageKey key = findRepairable(network);
        if (key == null) {
            lastRepaired = 0;
            return;
        }
        // If the extract yields nothing, the method returns early and lastRepaired keeps its
        // previous value.
        ItemStack stack = network.extract(key, 1); // exakte Variante
        if (stack.isEmpty()) {
            return;
        }
        int damage = stack.getDamageValue();
        // The budget caps the points per call: damage 300 with a budget of 40 asks for 40 points.
        int wanted = Math.min(damage, budget);

        int costPerPoint = TierStats.repairCostPerPoint(tier);
        int points = wanted;
        // Energy limits the repair only when a cost is set and energy is enabled; otherwise all
        // wanted points are granted. With 40 points at 5 each, 200 is requested; if 133 is
        // drained, integer division gives 26 points.
        if (costPerPoint > 0 && TierStats.energyEnabled()) {
            int drained = network.drainEnergy(wanted * costPerPoint);
            points = drained / costPerPoint;
        }
        // With zero points the damage stays as it was, but the stack is still reinserted below.
        if (points > 0) {
            stack.setDamageValue(damage - points);
            lastRepaired = points;
        } else {
            lastRepaired = 0;
        }
        // The unit was removed by extract, so it is put back whether repaired or not; any part
        // insert refuses is dropped as an item centred just above the block.
        ItemStack leftover = network.insert(stack);
        if (!leftover.isEmpty() && level != null) {
            Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 1.0, worldPosition.getZ() + 0.5, leftover);
        }
    }

    private StorageKey findRepairable(StorageNetwork network) {
        // A filter restricts the search to that item and skips the cursor window; a non-damageable
        // filter yields no key without scanning.
        if (hasFilter()) {
            StorageKey wanted = StorageKey.fromStack(getFilter());
            if (!wanted.isDamageable()) {
                return null;
            }
            return findDamagedVariant(network, wanted);
        }
        int nextId = network.getNextEntryId();
        // Only ids below nextId are used, so a nextId of 1 or less leaves nothing to scan.
        if (nextId <= 1) {
            return null;
        }
        // Each pass uses up one id and wraps to 1 at nextId, so with nextId 11 the ten ids 1 to 10
        // are each checked several times within one call.
        for (int seen = 0; seen < SCAN_WINDOW; seen++) {
            if (cursor >= nextId) {
                cursor = 1;
            }
            int id = cursor++;
            StorageKey key = network.keyOf(id);
            // A key qualifies only if it is damageable, still has a stored amount, and the stack
            // it describes carries damage above zero.
            if (key != null && key.isDamageable() && network.getAmount(key) > 0 && key.toStack(1).getDamageValue() > 0) {
                return key;
            }
        }
        return null;
    }

    /** Die erste beschaedigte Variante des gefilterten Items im Netz. */
    private StorageKey findDamagedVariant(StorageNetwork network, StorageKey wanted) {
        int nextId = network.getNextEntryId();
        // Checks every id from 1 upward on each call and returns the lowest matching one; it
        // compares only the item, so any damaged variant of the filtered item qualifies.
        for (int id = 1; id < nextId; id++) {
            StorageKey key = network.keyOf(id);
            if (key != null && key.item() == wanted.item() && network.getAmount(key) > 0
                    && key.toStack(1).getDamageValue() > 0) {
                return key;
            }
        }
        return null;
    }

    @Override
    public Component getStatusMessage(String label) {
        String target = filterSummary("alles Beschaedigte");
        // speedFactor multiplies the tier's base rate, so the shown rate tracks installed
        // upgrades.
        int perSecond = TierStats.repairPerSecond(tier) * speedFactor();
        int cost = TierStats.repairCostPerPoint(tier);
        return Component.literal("§b[" + label + " T" + tier + "]§r Tempo: §e" + perSecond + " Punkte/s §r"
                + "| Strom: §e" + cost + " FE je Punkt §r| Karten: §e" + upgradeSummary() + " §r"
                + "| Filter: §e" + target
                + (lastRepaired > 0 ? " §r| §agerade aktiv" : " §r| §7wartet"));
    }
}
