// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid (the real one cannot be had here): only what the mod calls.
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** A fluid type (water, lava, or empty) and the bucket that holds it. */
public class Fluid {
    private final Supplier<Item> bucket;

    public Fluid(Supplier<Item> bucket) {
        this.bucket = bucket;
    }

    public Item getBucket() {
        Item item = bucket.get();
        return item == null ? Items.AIR : item;
    }

    public Holder.Reference<Fluid> builtInRegistryHolder() {
        return BuiltInRegistries.FLUID.wrapAsHolder(this);
    }

    @Override
    public String toString() {
        return "Fluid{" + BuiltInRegistries.FLUID.getKey(this) + "}";
    }
}
