// Stand-in for Minecraft's net.minecraft.world.item.crafting.ShapelessRecipe (the real one cannot be had here): crafting in any arrangement.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    private final NonNullList<Ingredient> ingredients;
    private final ItemStack result;

    /**
     * The game's constructor also takes a group and a book category, with the result before the
     * ingredients; this one takes only the ingredients and the result.
     */
    public ShapelessRecipe(NonNullList<Ingredient> ingredients, ItemStack result) {
        this.ingredients = ingredients;
        this.result = result;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return ingredients;
    }

    /** Each ingredient takes a different item of the grid, and no item is left over. */
    @Override
    public boolean matches(CraftingInput input, Level level) {
        List<ItemStack> present = new ArrayList<>();
        for (ItemStack s : input.items()) if (!s.isEmpty()) present.add(s);
        return present.size() == ingredients.size() && assign(0, present, new boolean[present.size()]);
    }

    private boolean assign(int index, List<ItemStack> present, boolean[] used) {
        if (index == ingredients.size()) return true;
        for (int i = 0; i < present.size(); i++) {
            if (!used[i] && ingredients.get(index).test(present.get(i))) {
                used[i] = true;
                if (assign(index + 1, present, used)) return true;
                used[i] = false;
            }
        }
        return false;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }
}
