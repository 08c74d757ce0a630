// Stand-in for Minecraft's net.minecraft.server.ReloadableServerResources (the real one cannot be had here): reads the data files of the game and the mods.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import com.mojang.serialization.JsonOps;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Data packs from the class path (every folder holding "data"): tags (block, item), recipes, block
 * loot tables, placed and configured features and the biome modifiers' features for the overworld.
 */
public final class ReloadableServerResources {
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final RecipeManager recipeManager = new RecipeManager();
    private final List<PlacedFeature> overworldFeatures = new ArrayList<>();

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public List<PlacedFeature> overworldFeatures() {
        return overworldFeatures;
    }

    public static ReloadableServerResources load() {
        ReloadableServerResources data = new ReloadableServerResources();
        // Only block and item tags are read here, while the game loads tags for every registry; a
        // tag that refers to a missing tag, or to itself through a cycle, simply adds nothing in
        // resolve, where the game reports the unresolved reference.
        bindTags(BuiltInRegistries.BLOCK, "block");
        bindTags(BuiltInRegistries.ITEM, "item");
        data.recipeManager.load(json("recipe"));
        // Only block loot tables are read; the game also loads entity, chest and other loot
        // tables.
        LootTable.loadBlockTables(json("loot_table/blocks"));
        Map<ResourceLocation, JsonObject> configured = json("worldgen/configured_feature");
        Registry<PlacedFeature> placed = new Registry<>(Registries.PLACED_FEATURE, null);
        json("worldgen/placed_feature").forEach((id, file) ->
                Registry.register(placed, id, placedFeature(file, configured)));
        data.registryAccess.add(placed);
        json("neoforge/biome_modifier").forEach((id, file) -> {
            // Only neoforge:add_features modifiers are applied, and their features go to the
            // overworld whatever biomes and generation step the file names, unlike NeoForge, which
            // adds them to the listed biomes in that step; other modifier types are skipped.
            if (!file.get("type").getAsString().equals("neoforge:add_features")) return;
            for (JsonElement f : file.getAsJsonArray("features")) {
                PlacedFeature feature = placed.get(ResourceLocation.parse(f.getAsString()));
                if (feature != null) data.overworldFeatures.add(feature);
            }
        });
        return data;
    }

    private static PlacedFeature placedFeature(JsonObject file, Map<ResourceLocation, JsonObject> configured) {
        // Every configured feature is read as an ore configuration (targets, size, air-exposure
        // discard chance), whereas the game decodes each configured feature by its own type.
        JsonObject config = configured.get(ResourceLocation.parse(file.get("feature").getAsString())).getAsJsonObject("config");
        List<ConfiguredFeature.Target> targets = new ArrayList<>();
        for (JsonElement t : config.getAsJsonArray("targets")) {
            JsonObject target = t.getAsJsonObject().getAsJsonObject("target");
            BlockState state = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(
                    t.getAsJsonObject().getAsJsonObject("state").get("Name").getAsString())).defaultBlockState();
            boolean tag = target.get("predicate_type").getAsString().equals("minecraft:tag_match");
            targets.add(new ConfiguredFeature.Target(
                    tag ? TagKey.create(Registries.BLOCK, ResourceLocation.parse(target.get("tag").getAsString())) : null,
                    tag ? null : BuiltInRegistries.BLOCK.get(ResourceLocation.parse(target.get("block").getAsString())), state));
        }
        float discard = config.has("discard_chance_on_air_exposure") ? config.get("discard_chance_on_air_exposure").getAsFloat() : 0;
        ConfiguredFeature feature = new ConfiguredFeature(targets, config.get("size").getAsInt(), discard);
        Object placement = JsonOps.INSTANCE.toJava(file.get("placement"));
        return new PlacedFeature(feature, PlacementModifier.CODEC.listOf().read(placement));
    }

    /** Reads every tag file of a registry, merges files of the same id and resolves "#tag" references. */
    private static <T> void bindTags(Registry<T> registry, String folder) {
        Map<ResourceLocation, List<String>> raw = new LinkedHashMap<>();
        json("tags/" + folder).forEach((id, file) -> {
            List<String> values = raw.computeIfAbsent(id, k -> new ArrayList<>());
            if (file.has("replace") && file.get("replace").getAsBoolean()) values.clear();
            for (JsonElement v : file.getAsJsonArray("values")) {
                values.add(v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString());
            }
        });
        Map<TagKey<T>, List<ResourceLocation>> resolved = new LinkedHashMap<>();
        for (ResourceLocation id : raw.keySet()) {
            resolved.put(TagKey.create(registry.key(), id), new ArrayList<>(resolve(id, raw, new LinkedHashSet<>())));
        }
        registry.bindTags(resolved);
    }

    private static Set<ResourceLocation> resolve(ResourceLocation tag, Map<ResourceLocation, List<String>> raw, Set<ResourceLocation> seen) {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        if (!seen.add(tag)) return out;
        for (String value : raw.getOrDefault(tag, List.of())) {
            if (value.startsWith("#")) out.addAll(resolve(ResourceLocation.parse(value.substring(1)), raw, seen));
            else out.add(ResourceLocation.parse(value));
        }
        return out;
    }

    /** data/<namespace>/<folder>/<path>.json of every pack, by namespace:path; later packs add to or replace earlier files (tags are merged by the caller). */
    private static Map<ResourceLocation, JsonObject> json(String folder) {
        Map<ResourceLocation, JsonObject> out = new LinkedHashMap<>();
        for (Path data : roots("data")) {
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path ns : namespaces.sorted().toList()) {
                    Path dir = ns.resolve(folder);
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path file : files.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                            String path = dir.relativize(file).toString().replace('\\', '/');
                            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(ns.getFileName().toString(), path.substring(0, path.length() - 5));
                            JsonObject obj = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
                            if (folder.startsWith("tags/") && out.containsKey(id)) {
                                JsonObject merged = out.get(id).deepCopy();
                                if (obj.has("replace") && obj.get("replace").getAsBoolean()) merged = obj;
                                else merged.getAsJsonArray("values").addAll(obj.getAsJsonArray("values"));
                                out.put(id, merged);
                            } else {
                                out.put(id, obj);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }

    /** The game's own pack (folder "vanilla/" + root on the class path) first, then every mod's root folder. */
    public static List<Path> roots(String root) {
        List<Path> out = new ArrayList<>();
        for (String name : List.of("vanilla/" + root, root)) {
            try {
                for (URL url : Collections.list(ReloadableServerResources.class.getClassLoader().getResources(name))) {
                    if (url.getProtocol().equals("file")) out.add(Paths.get(url.toURI()));
                }
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }
}
