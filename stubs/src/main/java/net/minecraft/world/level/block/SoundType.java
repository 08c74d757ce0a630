// Stand-in for Minecraft's net.minecraft.world.level.block.SoundType (the real one cannot be had here): only what the mod calls.
package net.minecraft.world.level.block;

/** How a block sounds; the stand-in has no audio, so only the name is kept. */
public record SoundType(String name) {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType METAL = new SoundType("metal");
    public static final SoundType DEEPSLATE = new SoundType("deepslate");
    public static final SoundType WOOD = new SoundType("wood");
}
