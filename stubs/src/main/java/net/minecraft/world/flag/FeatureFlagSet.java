// Stand-in for Minecraft's net.minecraft.world.flag.FeatureFlagSet (the real one cannot be had here): only what the mod calls.
package net.minecraft.world.flag;

/** The switched-on experimental features; the stand-in has none, so every item is enabled. */
public final class FeatureFlagSet {
    public static final FeatureFlagSet VANILLA = new FeatureFlagSet();

    private FeatureFlagSet() {}
}
