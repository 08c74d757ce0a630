// Stand-in for Minecraft's net.minecraft.world.level.dimension.DimensionType (the real one cannot be had here): only what the mod calls.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight, int minY, int height) {
    public static final DimensionType OVERWORLD = new DimensionType(true, -64, 384);
}
