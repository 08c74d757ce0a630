// Stand-in for Minecraft's net.minecraft.world.level.levelgen.placement.PlacementModifierType (the real one cannot be had here): only what the mod calls.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.MapCodec;

/** A kind of placement modifier, known by the codec that reads it from data. */
@FunctionalInterface
public interface PlacementModifierType<P extends PlacementModifier> {
    MapCodec<P> codec();
}
