package de.dratalix.quantumstorage.api;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Stufenfamilien der Geraete.
 *
 * <p>Die Familien werden beim ersten Zugriff aus der Block-Registry
 * erkannt: jeder Block im Namespace {@code tq_storage}, dessen Pfad auf
 * {@code _t1} .. {@code _t5} endet, gehoert zur Familie mit demselben
 * Praefix.</p>
 */
public final class TierUpgrade {

    private TierUpgrade() {}

    private static final Object2ObjectOpenHashMap<Block, Integer> TIER =
            new Object2ObjectOpenHashMap<>();
    private static final Object2ObjectOpenHashMap<Block, Block[]> FAMILY =
            new Object2ObjectOpenHashMap<>();
    private static boolean gebaut = false;

    /** Baut die Familien einmalig aus der Block-Registry auf. */
    private static synchronized void ensure() {
        if (gebaut) return;
        // Setting the flag first, together with synchronized, means the registry is scanned at
        // most once, so blocks registered after the first call are not picked up.
        gebaut = true;
        Map<String, Block[]> byPrefix = new HashMap<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            if (id == null || !"tq_storage".equals(id.getNamespace())) continue;
            String path = id.getPath();
            // Endet auf _t1 .. _t5 -> Familie + Stufe
            if (path.length() < 4 || path.charAt(path.length() - 3) != '_'
                    || path.charAt(path.length() - 2) != 't') continue;
            char stufe = path.charAt(path.length() - 1);
            if (stufe < '1' || stufe > '5') continue;
            String familie = path.substring(0, path.length() - 3);
            // Missing tiers stay null in the array, so at returns null for them.
            byPrefix.computeIfAbsent(familie, f -> new Block[5])[stufe - '1'] = block;
        }
        foldFamilien(byPrefix);
    }

    /** Traegt Stufe und Familie jedes vorhandenen Blocks ein. */
    private static void foldFamilien(Map<String, Block[]> byPrefix) {
        for (Block[] family : byPrefix.values()) {
            for (int i = 0; i < 5; i++) {
                if (family[i] == null) continue;
                TIER.put(family[i], i + 1);
                // All blocks of one family share the same array instance.
                FAMILY.put(family[i], family);
            }
        }
    }

    /** Stufe eines Geraetes -- 0, wenn es kein Stufengeraet ist. */
    public static int tierOf(Block block) {
        ensure();
        Integer tier = TIER.get(block);
        // 0 marks blocks without a recognised tier suffix.
        return tier == null ? 0 : tier;
    }

    /** Der Block derselben Familie auf Stufe {@code tier}. */
    public static Block at(Block block, int tier) {
        ensure();
        // Returns null for tiers outside 1..5 or blocks outside any family.
        if (tier < 1 || tier > 5) return null;
        Block[] family = FAMILY.get(block);
        return family == null ? null : family[tier - 1];
    }

    public static int familyCount() {
        ensure();
        // distinct compares arrays by identity, and members of one family share one array, so each
        // family is counted once.
        return (int) FAMILY.values().stream().distinct().count();
    }

    /** Anzahl aller erkannten Stufengeraete. */
    public static int blockCount() {
        ensure();
        return TIER.size();
    }
}
