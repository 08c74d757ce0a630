// Stand-in for Minecraft's net.minecraft.world.item.crafting.Recipe (the real one cannot be had here): only what the mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    boolean matches(T input, Level level);

    ItemStack assemble(T input, HolderLookup.Provider registries);

    ItemStack getResultItem(HolderLookup.Provider registries);

    RecipeType<?> getType();

    default NonNullList<Ingredient> getIngredients() {
        return NonNullList.create();
    }

    /** What stays in the grid after crafting: the containers of the used items (e.g. an empty bucket). */
    default NonNullList<ItemStack> getRemainingItems(T input) {
        NonNullList<ItemStack> out = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < input.size(); i++) out.set(i, input.getItem(i).getCraftingRemainingItem());
        return out;
    }
}
