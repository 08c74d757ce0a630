// Stand-in for Minecraft's net.minecraft.world.level.ItemLike (the real one cannot be had here): only what the mod calls.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
