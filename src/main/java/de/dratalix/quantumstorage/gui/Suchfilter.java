package de.dratalix.quantumstorage.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Filter für die Terminal-Suche (JEI-ähnlich):
 * freier Text sucht im Namen, {@code @mod} filtert den Registry-Namensraum,
 * {@code #tag} filtert Item-Tags. Mehrere Begriffe sind UND-verknüpft.
 * Begriffe werden einmal vorgerechnet ({@link #aus}).
 */
public record Suchfilter(List<String> namen, List<String> mods, List<String> tags) {

    /**
     * Shared empty filter: leer() is true for it, and passt() accepts every stack.
     */
    private static final Suchfilter LEER = new Suchfilter(List.of(), List.of(), List.of());

    /** Baut den Filter aus der rohen Suchfeld-Eingabe – lowercase, aufgeteilt. */
    public static Suchfilter aus(String roh) {
        if (roh == null) return LEER;
        String text = roh.trim().toLowerCase(Locale.ROOT);
        if (text.isEmpty()) return LEER;
        List<String> namen = new ArrayList<>(), mods = new ArrayList<>(), tags = new ArrayList<>();
        for (String teil : text.split("\\s+")) {
            // A lone '@' or '#' is skipped. An empty mod term would match every namespace, and an
            // empty tag term would match any stack that has a tag.
            if (teil.isEmpty() || (teil.length() == 1 && (teil.charAt(0) == '@' || teil.charAt(0) == '#'))) continue;
            if (teil.charAt(0) == '@') mods.add(teil.substring(1));
            else if (teil.charAt(0) == '#') tags.add(teil.substring(1));
            else namen.add(teil);
        }
        // Input made only of bare prefixes ends up as the shared empty filter.
        if (namen.isEmpty() && mods.isEmpty() && tags.isEmpty()) return LEER;
        return new Suchfilter(List.copyOf(namen), List.copyOf(mods), List.copyOf(tags));
    }

    /** {@code true}, wenn nichts gefiltert wird (leere Eingabe). */
    public boolean leer() {
        return namen.isEmpty() && mods.isEmpty() && tags.isEmpty();
    }

    /** Passt der Stack auf alle Begriffe? Der Name wird erst bei Bedarf berechnet. */
    public boolean passt(ItemStack stack) {
        if (leer()) return true;
        if (stack.isEmpty()) return false;
        if (!namen.isEmpty()) {
            // The name is computed once per stack, and only when name terms exist. It is
            // lowercased with ROOT to match the terms.
            String name = stack.getHoverName().getString().toLowerCase(Locale.ROOT);
            for (String gesucht : namen) {
                if (!name.contains(gesucht)) return false;
            }
        }
        if (!mods.isEmpty()) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            // Without a registry key the namespace is empty, so any mod term fails, because terms
            // are never empty.
            String namensraum = id == null ? "" : id.getNamespace();
            for (String gesucht : mods) {
                if (!namensraum.contains(gesucht)) return false;
            }
        }
        if (!tags.isEmpty()) {
            for (String gesucht : tags) {
                if (!hatTag(stack, gesucht)) return false;
            }
        }
        return true;
    }

    private static boolean hatTag(ItemStack stack, String gesucht) {
        // Matches either the tag path or the full "namespace:path", so both "#ingots" and
        // "#c:ingots" hit c:ingots.
        return stack.getItemHolder().tags().anyMatch(tag ->
                tag.location().getPath().contains(gesucht) || tag.location().toString().contains(gesucht));
    }
}
