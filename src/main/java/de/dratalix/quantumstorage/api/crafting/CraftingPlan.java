/*
 * Computes how many crafts each pattern needs to produce a requested amount of a target, using
 * network stock first and recursing into the ingredients. plan() creates a fresh instance and runs
 * resolve once. resolve reads and updates the shared available cache, appends to steps and
 * missing, and raises totalSteps. As soon as tooBig or looped is set, all pending recursion stops
 * and the partial steps stay as they are.
 */
package de.dratalix.quantumstorage.api.crafting;

import de.dratalix.quantumstorage.api.storage.StorageKey;
import de.dratalix.quantumstorage.network.StorageNetwork;

import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * Der Rechenplan: wieviele Herstellungen pro Muster noetig sind, um AMOUNT Stueck des
 * Ziels zu machen. Vorraete im Netz werden zuerst verbraucht, der Rest wird rekursiv
 * ueber die Muster aufgeloest; Zutaten ohne Muster landen in missing.
 *
 * Bruch-Ergebnisse werden GANZE Herstellungen, Ueberschuss zaehlt als Vorrat.
 * looped begrenzt die Rekursionstiefe (Muster, die sich gegenseitig brauchen),
 * tooBig begrenzt die gewichtete Gesamtzahl der Herstellungen.
 */
public final class CraftingPlan {

    /**
     * times is the number of whole crafts of pattern, capped at Integer.MAX_VALUE.
     */
    public record Step(PatternData pattern, int times) {}

    /**
     * Nesting depth at which resolve gives up and marks the plan as looped.
     */
    private static final int MAX_DEPTH = 24;

    private final StorageNetwork network;
    private final List<Step> steps = new ArrayList<>();
    private final Object2LongOpenHashMap<StorageKey> missing = new Object2LongOpenHashMap<>();
    /**
     * Per-key stock as this plan sees it: filled lazily from the network, then lowered by
     * consumption and raised by leftover output.
     */
    private final Object2LongOpenHashMap<StorageKey> available = new Object2LongOpenHashMap<>();
    private final int stepLimit;
    private long totalSteps = 0;
    private boolean tooBig = false;
    private boolean looped = false;

    private CraftingPlan(final StorageNetwork network, final int stepLimit) {
        this.network = network;
        // Limits below 1 are raised to 1.
        this.stepLimit = Math.max(1, stepLimit);
    }

    public static CraftingPlan plan(final StorageNetwork network, final StorageKey target,
                                    final long amount, final int stepLimit) {
        final CraftingPlan plan = new CraftingPlan(network, stepLimit);
        if (target != null && amount > 0) plan.resolve(target, amount, 0);
        return plan;
    }

    /**
     * The first query for a key reads the network; later queries see the plan's own running
     * balance.
     */
    private long stock(final StorageKey key) {
        if (available.containsKey(key)) return available.getLong(key);
        final long have = network.getAmount(key);
        available.put(key, have);
        return have;
    }

    /**
     * A step is appended only after all of its inputs are resolved, so each ingredient's step
     * comes before the step that uses it.
     */
    private void resolve(final StorageKey key, long need, final int depth) {
        if (need <= 0 || tooBig || looped) return;

        final long have = stock(key);
        final long take = Math.min(have, need);
        if (take > 0) { available.put(key, have - take); need -= take; }
        if (need <= 0) return;

        final PatternData pattern = network.patternFor(key);
        if (pattern == null) { missing.addTo(key, need); return; }
        if (depth >= MAX_DEPTH) { looped = true; return; }

        // A result count of 0 is treated as 1, so the division below never divides by zero.
        final int per = Math.max(1, pattern.result().getCount());
        // Ceiling division: a need of 10 with 4 per craft gives 3 crafts.
        final long crafts = (need + per - 1) / per;
        // Weighted by machine, so 3 furnace crafts at weight 4 add 12.
        totalSteps += crafts * pattern.stepWeight();
        if (totalSteps > stepLimit) { tooBig = true; return; }

        for (final ItemStack input : pattern.inputs()) {
            if (input.isEmpty()) continue;
            resolve(StorageKey.fromStack(input), input.getCount() * crafts, depth + 1);
            if (tooBig || looped) return;
        }
        steps.add(new Step(pattern, (int) Math.min(Integer.MAX_VALUE, crafts)));
        final long produced = crafts * per;
        // Surplus goes back into stock for later ingredients: a need of 7 met by 2 crafts of 4
        // produces 8 and leaves 1 over.
        available.put(key, stock(key) + produced - need);
    }

    public List<Step> steps() { return steps; }
    /**
     * If stock covers the whole target, no steps are added, so this returns false.
     */
    public boolean isPossible() { return !tooBig && !looped && missing.isEmpty() && !steps.isEmpty(); }
    public boolean isTooBig() { return tooBig; }
    public boolean isLooped() { return looped; }
    public long totalSteps() { return totalSteps; }
    public Object2LongOpenHashMap<StorageKey> missing() { return missing; }

    /** Kurzer Grund, warum der Plan nicht aufgeht; null, wenn er moeglich ist. */
    public String problem() {
        if (looped) return "Die Muster brauchen sich gegenseitig";
        if (tooBig) return "Auftrag zu gross - mehr Handwerks-Speicher noetig";
        if (!missing.isEmpty()) {
            // Reports only one missing key, whichever the hash map yields first, plus a count of
            // the others.
            final StorageKey first = missing.keySet().iterator().next();
            final long count = missing.getLong(first);
            final String name = first.toStack(1).getHoverName().getString();
            return "Es fehlen " + count + "x " + name
                    + (missing.size() > 1 ? " und " + (missing.size() - 1) + " weitere" : "");
        }
        if (steps.isEmpty()) return "Kein Muster fuer diese Sorte";
        return null;
    }
}
