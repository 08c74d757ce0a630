// Stand-in for Minecraft's net.minecraft.core.component.DataComponentMap (the real one cannot be had here): only what the mod calls.
package net.minecraft.core.component;

import java.util.Map;

/** The default components of an item. */
public final class DataComponentMap {
    private final Map<DataComponentType<?>, Object> values;

    public DataComponentMap(Map<DataComponentType<?>, Object> values) {
        this.values = values;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) values.get(type);
    }

    public boolean has(DataComponentType<?> type) {
        return values.containsKey(type);
    }
}
