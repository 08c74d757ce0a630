// Stand-in for Minecraft's net.minecraft.world.level.levelgen.placement.PlacementModifier (the real one cannot be had here): only what the mod calls.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/** Turns one position into the positions a feature is tried at. */
public abstract class PlacementModifier {
    /** Reads a modifier by its "type", through the codec of the registered modifier type. */
    public static final Codec<PlacementModifier> CODEC = Codec.of(
            m -> { throw new UnsupportedOperationException("Placement modifiers are only read"); },
            data -> {
                Map<String, Object> map = Codec.asMap(data);
                ResourceLocation type = ResourceLocation.parse((String) map.get("type"));
                PlacementModifierType<?> found = BuiltInRegistries.PLACEMENT_MODIFIER_TYPE.get(type);
                if (found == null) throw new IllegalArgumentException("Unknown placement modifier type " + type);
                return found.codec().decode(map);
            });

    public abstract Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos);

    public abstract PlacementModifierType<?> type();
}
