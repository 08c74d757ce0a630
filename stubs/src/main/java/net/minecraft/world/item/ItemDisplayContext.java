// Stand-in for Minecraft's net.minecraft.world.item.ItemDisplayContext (the real one cannot be had here): only what the mod calls.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    NONE, GUI, GROUND, FIXED
}
