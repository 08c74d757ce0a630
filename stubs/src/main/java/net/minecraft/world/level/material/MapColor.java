// Stand-in for Minecraft's net.minecraft.world.level.material.MapColor (the real one cannot be had here): only what the mod calls.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor METAL = new MapColor(0xA7A7A7);
    public static final MapColor DEEPSLATE = new MapColor(0x646464);
    public static final MapColor WOOD = new MapColor(0x8F7748);
    public static final MapColor DIRT = new MapColor(0x976D4D);
    public static final MapColor SAND = new MapColor(0xF7E9A3);

    public final int col;

    private MapColor(int col) {
        this.col = col;
    }
}
