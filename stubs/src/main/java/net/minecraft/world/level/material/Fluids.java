// Stand-in for Minecraft's net.minecraft.world.level.material.Fluids (the real one cannot be had here): only what the mod calls.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Items;

public final class Fluids {
    private Fluids() {}

    public static final Fluid EMPTY = register("empty", new Fluid(() -> null));
    public static final Fluid WATER = register("water", new Fluid(() -> Items.WATER_BUCKET));
    public static final Fluid LAVA = register("lava", new Fluid(() -> Items.LAVA_BUCKET));

    private static Fluid register(String id, Fluid fluid) {
        return Registry.register(BuiltInRegistries.FLUID, id, fluid);
    }
}
