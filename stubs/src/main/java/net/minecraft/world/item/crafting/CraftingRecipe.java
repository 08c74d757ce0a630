// Stand-in for Minecraft's net.minecraft.world.item.crafting.CraftingRecipe (the real one cannot be had here): only what the mod calls.
package net.minecraft.world.item.crafting;

public interface CraftingRecipe extends Recipe<CraftingInput> {
    @Override
    default RecipeType<?> getType() {
        return RecipeType.CRAFTING;
    }
}
