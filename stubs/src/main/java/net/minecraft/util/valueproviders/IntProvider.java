// Stand-in for Minecraft's net.minecraft.util.valueproviders.IntProvider (the real one cannot be had here): only what the mod calls.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public interface IntProvider {
    int sample(RandomSource random);
}
