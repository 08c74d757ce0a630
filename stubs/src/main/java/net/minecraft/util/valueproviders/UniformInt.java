// Stand-in for Minecraft's net.minecraft.util.valueproviders.UniformInt (the real one cannot be had here): only what the mod calls.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

/** A whole number between two bounds, both included. */
public record UniformInt(int minInclusive, int maxInclusive) implements IntProvider {
    public static UniformInt of(int min, int max) {
        return new UniformInt(min, max);
    }

    @Override
    public int sample(RandomSource random) {
        return random.nextIntBetweenInclusive(minInclusive, maxInclusive);
    }
}
