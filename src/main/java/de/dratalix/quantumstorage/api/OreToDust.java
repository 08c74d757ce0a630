package de.dratalix.quantumstorage.api;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

/**
 * Zuordnung Erz -> Staub.
 *
 * Wir lesen die Tags jedes Gegenstands ("c:ores/<stoff>" bzw.
 * "c:raw_materials/<stoff>") und holen uns den Staub mit gleichem Stoff
 * aus dem Tag "c:dusts/<stoff>".
 *
 * Ein Stoff kann mehrere Staub-Gegenstaende haben. Wir nehmen bevorzugt den
 * Staub aus demselben Mod wie das Erz, sonst den eigenen, sonst das erste
 * Mitglied des Tags.
 *
 * Das Ergebnis wird je Gegenstand zwischengespeichert und bei
 * {@code TagsUpdatedEvent} verworfen.
 */
public final class OreToDust {
    private OreToDust() {}

    private static final String COMMON = "c";
    private static final String ORE_PREFIX = "ores/";
    private static final String RAW_PREFIX = "raw_materials/";
    private static final String DUST_PREFIX = "dusts/";

    /** Gegenstand -> Staub (oder leerer Stapel). Wird bei TagsUpdated geleert. */
    private static final Object2ObjectOpenHashMap<Item, ItemStack> CACHE = new Object2ObjectOpenHashMap<>();

    /** Neue Tags: Zwischenspeicher leeren. Angemeldet in QuantumStorage. */
    public static void onTagsUpdated(TagsUpdatedEvent event) { CACHE.clear(); }

    /** Wie viele Gegenstaende gerade zwischengespeichert sind. */
    public static int cachedTypes() { return CACHE.size(); }

    /** Staub zum Stueck — oder ein leerer Stapel, wenn es keinen gibt. */
    public static ItemStack dustFor(ItemStack in) {
        // An empty stack returns EMPTY straight away and is never cached.
        if (in.isEmpty()) return ItemStack.EMPTY;
        // Misses are cached as EMPTY too. So null means "never looked up", and items without dust
        // are only looked up once.
        ItemStack hit = CACHE.get(in.getItem());
        if (hit != null) return hit.copy();
        ItemStack found = lookUp(in);
        // The key is the Item alone, so stack components never change the result.
        CACHE.put(in.getItem(), found);
        return found.copy();
    }

    /** Laesst sich das Stueck zu Staub pressen? */
    public static boolean isPressable(ItemStack in) { return !dustFor(in).isEmpty(); }

    /**
     * Der Stoffname eines Erzstuecks ("iron", "zinc", ...) — aus dem ersten
     * passenden Tag "c:ores/..." oder "c:raw_materials/..." gelesen.
     * Stuecke ohne diese Tags liefern NULL.
     */
    public static String materialOf(ItemStack in) {
        if (in.isEmpty()) return null;
        // The first matching tag in stream order wins. An item carrying both an ore tag and a raw
        // tag gets whichever comes first.
        for (net.minecraft.tags.TagKey<Item> tag : in.getTags().toList()) {
            net.minecraft.resources.ResourceLocation id = tag.location();
            // Only tags in the "c" namespace count.
            if (!COMMON.equals(id.getNamespace())) continue;
            String path = id.getPath();
            if (path.startsWith(ORE_PREFIX)) return path.substring(ORE_PREFIX.length());
            if (path.startsWith(RAW_PREFIX)) return path.substring(RAW_PREFIX.length());
        }
        return null;
    }

    /** Der eigentliche Blick in die Tags — nur beim ersten Mal je Gegenstand. */
    private static ItemStack lookUp(ItemStack in) {
        // 1) Welchen Stoff hat das hier?
        String material = materialOf(in);
        // A tag that is exactly "c:ores/" yields an empty material and therefore no dust.
        if (material == null || material.isEmpty()) return ItemStack.EMPTY;

        // 2) Welcher Gegenstand ist der Staub dazu?
        TagKey<Item> dustTag = ItemTags.create(
                ResourceLocation.fromNamespaceAndPath(COMMON, DUST_PREFIX + material));
        // A missing dust tag and an empty one both give EMPTY.
        HolderSet.Named<Item> holders = BuiltInRegistries.ITEM.getTag(dustTag).orElse(null);
        if (holders == null || holders.size() == 0) return ItemStack.EMPTY;

        List<Holder<Item>> options = holders.stream().toList();
        // The ore's own registry namespace, matched against each dust's namespace.
        String wanted = BuiltInRegistries.ITEM.getKey(in.getItem()).getNamespace();
        // bevorzugt derselbe Mod, sonst der eigene, sonst das erste Mitglied
        Item pick = pick(options, wanted);
        // The literal must equal QuantumStorage.MOD_ID, so changing the mod id means changing it
        // here too.
        if (pick == null) pick = pick(options, "tq_storage");
        // Cannot fail, because the size check above guarantees at least one option.
        if (pick == null) pick = options.get(0).value();
        // One piece always gives exactly one dust.
        return new ItemStack(pick);
    }

    private static Item pick(List<Holder<Item>> options, String namespace) {
        for (Holder<Item> h : options) {
            Item item = h.value();
            // Returns the first dust in tag order with this namespace.
            if (BuiltInRegistries.ITEM.getKey(item).getNamespace().equals(namespace)) return item;
        }
        return null;
    }
}
