// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeHolder (the real one cannot be had here): only what the mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

public record RecipeHolder<T extends Recipe<?>>(ResourceLocation id, T value) {
}
