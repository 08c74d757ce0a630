// Stand-in for Minecraft's in_square, height_range, biome and count placement modifiers (the real ones cannot be had here): the ones the data files name.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;

/** Registers the vanilla modifier types: in_square, height_range (uniform), biome, count. */
public final class VanillaPlacements {
    private VanillaPlacements() {}

    public static final PlacementModifierType<PlacementModifier> IN_SQUARE = register("in_square",
            MapCodec.of((m, map) -> {}, map -> simple(null, (r, p) -> Stream.of(p.offset(r.nextInt(16), 0, r.nextInt(16))))));
    /**
     * Every position passes here; the game's biome filter drops positions whose biome lacks this
     * feature.
     */
    public static final PlacementModifierType<PlacementModifier> BIOME = register("biome",
            MapCodec.of((m, map) -> {}, map -> simple(null, (r, p) -> Stream.of(p))));
    public static final PlacementModifierType<PlacementModifier> HEIGHT_RANGE = register("height_range",
            MapCodec.of((m, map) -> {}, map -> {
                Map<String, Object> height = Codec.asMap(map.get("height"));
                // Only absolute anchors and a uniform spread are read; the game also takes
                // above_bottom, below_top and trapezoid.
                int min = absolute(height.get("min_inclusive")), max = absolute(height.get("max_inclusive"));
                return simple(null, (r, p) -> Stream.of(new BlockPos(p.getX(), min + r.nextInt(max - min + 1), p.getZ())));
            }));
    public static final PlacementModifierType<PlacementModifier> COUNT = register("count",
            MapCodec.of((m, map) -> {}, map -> {
                // Only a plain number is read; the game's count takes any int provider.
                int count = Codec.INT.read(map.get("count"));
                return simple(null, (r, p) -> Stream.generate(() -> p).limit(count));
            }));

    private static int absolute(Object anchor) {
        return Codec.INT.read(Codec.asMap(anchor).get("absolute"));
    }

    private interface Positions {
        Stream<BlockPos> apply(RandomSource random, BlockPos pos);
    }

    private static PlacementModifier simple(PlacementModifierType<?> type, Positions positions) {
        return new PlacementModifier() {
            @Override
            public Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos) {
                return positions.apply(random, pos);
            }

            @Override
            public PlacementModifierType<?> type() {
                return type;
            }
        };
    }

    private static PlacementModifierType<PlacementModifier> register(String id, MapCodec<PlacementModifier> codec) {
        PlacementModifierType<PlacementModifier> type = () -> codec;
        return Registry.register(BuiltInRegistries.PLACEMENT_MODIFIER_TYPE, id, type);
    }

    /** Makes sure the types are registered before data is read. */
    public static void bootstrap() {
    }
}
