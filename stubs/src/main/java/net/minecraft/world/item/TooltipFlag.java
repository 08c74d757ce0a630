// Stand-in for Minecraft's net.minecraft.world.item.TooltipFlag (the real one cannot be had here): only what the mod calls.
package net.minecraft.world.item;

/** Whether a tooltip shows the advanced lines; the stand-in shows the normal ones. */
public interface TooltipFlag {
    TooltipFlag NORMAL = new TooltipFlag() {};
}
