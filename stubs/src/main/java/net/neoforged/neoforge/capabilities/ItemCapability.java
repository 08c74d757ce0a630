// Stand-in for NeoForge's net.neoforged.neoforge.capabilities.ItemCapability (the real one cannot be had here): only what the mod calls.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A capability of item stacks; providers per item. */
public final class ItemCapability<T, C> {
    private final ResourceLocation name;
    private final Map<Item, List<ICapabilityProvider<ItemStack, C, T>>> providers = new HashMap<>();

    private ItemCapability(ResourceLocation name) {
        this.name = name;
    }

    /**
     * The type and context classes are ignored here, while NeoForge's ItemCapability keeps them
     * and returns them from typeClass() and contextClass().
     */
    public static <T, C> ItemCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        return new ItemCapability<>(name);
    }

    public ResourceLocation name() {
        return name;
    }

    void addProvider(Item item, ICapabilityProvider<ItemStack, C, T> provider) {
        providers.computeIfAbsent(item, i -> new ArrayList<>()).add(provider);
    }

    public T getCapability(ItemStack stack, C context) {
        for (ICapabilityProvider<ItemStack, C, T> provider : providers.getOrDefault(stack.getItem(), List.of())) {
            T found = provider.getCapability(stack, context);
            if (found != null) return found;
        }
        return null;
    }
}
