/*
 * Repeats each placement position as often as QuantumStorageConfig reports for the ore key,
 * passing along the default read by the codec; the codec decodes "erz" and "standard" from
 * worldgen data, and type() links back to the registered modifier type.
 */
package de.dratalix.quantumstorage.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import de.dratalix.quantumstorage.config.QuantumStorageConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.minecraft.world.level.levelgen.placement.RepeatingPlacement;

/**
 * Wiederholungs-Placement, dessen Anzahl (attempts) aus der Erz-Konfig-Taste kommt
 * (Standardwert via {@code standard}).
 */
public class OreCountPlacement extends RepeatingPlacement {

    /**
     * Decoding rejects a standard outside 0 to 256, e.g. 300 fails while 0 is allowed.
     */
    public static final MapCodec<OreCountPlacement> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    Codec.STRING.fieldOf("erz").forGetter(p -> p.erz),
                    Codec.intRange(0, 256).fieldOf("standard").forGetter(p -> p.standard)
            ).apply(instance, OreCountPlacement::new));

    private final String erz;
    private final int standard;

    public OreCountPlacement(String erz, int standard) {
        this.erz = erz;
        this.standard = standard;
    }

    @Override
    protected int count(RandomSource random, BlockPos pos) {
        // The random source and position are ignored, so every position gets the same count for a
        // given config state.
        return QuantumStorageConfig.oreCount(erz, standard);
    }

    @Override
    public PlacementModifierType<?> type() {
        return ModPlacements.ERZ_ANZAHL.get();
    }
}
