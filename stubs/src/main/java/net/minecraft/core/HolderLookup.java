// Stand-in for Minecraft's net.minecraft.core.HolderLookup (the real one cannot be had here): only what the mod calls.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

public interface HolderLookup {
    /** Looks up registries while data is read or written. */
    interface Provider {
        <T> Registry<T> registryOrThrow(net.minecraft.resources.ResourceKey<? extends Registry<? extends T>> key);

        default <V> DynamicOps<V> createSerializationContext(DynamicOps<V> ops) {
            return ops;
        }
    }
}
