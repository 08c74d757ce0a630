// Stand-in for Minecraft's net.minecraft.core.RegistryAccess (the real one cannot be had here): only what the mod calls.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** The built-in registries plus those the server loaded from data. */
public class RegistryAccess implements HolderLookup.Provider {
    public static final RegistryAccess BUILT_IN = new RegistryAccess();

    private final Map<ResourceKey<?>, Registry<?>> loaded = new LinkedHashMap<>();

    public <T> void add(Registry<T> registry) {
        loaded.put(registry.key(), registry);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> registry = loaded.get(key);
        if (registry == null) registry = BuiltInRegistries.byKey((ResourceKey) key);
        if (registry == null) throw new IllegalStateException("Missing registry: " + key);
        return (Registry<T>) registry;
    }
}
