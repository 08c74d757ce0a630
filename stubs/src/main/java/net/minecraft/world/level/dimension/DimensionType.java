// Stand-in for Minecraft's net.minecraft.world.level.dimension.DimensionType (the real one cannot be had here): only what the mod calls.
package net.minecraft.world.level.dimension;

/** The vanilla dimensions' types: the nether and the end have no sky light. */
public record DimensionType(boolean hasSkyLight, int minY, int height) {
    public static final DimensionType OVERWORLD = new DimensionType(true, -64, 384);
    public static final DimensionType NETHER = new DimensionType(false, 0, 256);
    public static final DimensionType END = new DimensionType(false, 0, 256);
}
