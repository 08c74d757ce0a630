// Stand-in for Minecraft's net.minecraft.core.Registry (the real one cannot be had here): what the mod calls and the host needs.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** Entries by id, in registration order, with their tags. */
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new java.util.IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();
    private final ResourceLocation defaultId;

    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /**
     * There is no freeze check here, so entries can be added at any time, while the game's
     * registries refuse new ones once frozen; a repeated id throws in both.
     */
    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + registry.key.location());
        Holder.Reference<V> holder = new Holder.Reference<>(ResourceKey.create(registry.key, id), value);
        registry.byId.put(id, holder);
        registry.byValue.put(value, holder);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, ResourceLocation.withDefaultNamespace(id), value);
    }

    /** The id of an entry; the default id (or null) for one not registered. */
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder.key().location() : defaultId;
    }

    /** The entry with this id; the default entry (or null) when there is none. */
    public T get(ResourceLocation id) {
        Holder.Reference<T> holder = byId.get(id);
        if (holder == null && defaultId != null) holder = byId.get(defaultId);
        return holder == null ? null : holder.value();
    }

    public Optional<T> getOptional(ResourceLocation id) {
        Holder.Reference<T> holder = byId.get(id);
        return holder == null ? Optional.empty() : Optional.of(holder.value());
    }

    public Set<ResourceLocation> keySet() {
        return byId.keySet();
    }

    /**
     * An unregistered value throws here; the game's registry instead wraps it in a direct holder
     * and returns that.
     */
    public Holder.Reference<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        if (holder == null) throw new IllegalStateException("Not registered: " + value);
        return holder;
    }

    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        return Optional.ofNullable(tags.get(tag));
    }

    /** Replaces every tag with the loaded ones (ids of entries; unknown ids are skipped). */
    public void bindTags(Map<TagKey<T>, List<ResourceLocation>> loaded) {
        tags.clear();
        byId.values().forEach(h -> h.tags.clear());
        loaded.forEach((tag, ids) -> {
            List<Holder<T>> members = new ArrayList<>();
            for (ResourceLocation id : ids) {
                Holder.Reference<T> holder = byId.get(id);
                if (holder != null && !members.contains(holder)) {
                    members.add(holder);
                    holder.tags.add(tag);
                }
            }
            tags.put(tag, new HolderSet.Named<>(tag, members));
        });
    }

    public int size() {
        return byId.size();
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().stream().map(Holder.Reference::value).iterator();
    }
}
