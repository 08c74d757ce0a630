// Stand-in for Minecraft's net.minecraft.world.item.TooltipFlag (the real one cannot be had here): only what the mod calls.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;
    TooltipFlag ADVANCED = () -> true;

    boolean isAdvanced();
}
