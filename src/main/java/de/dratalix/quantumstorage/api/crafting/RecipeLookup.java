/*
 * Finds the output for a pattern's ingredients by asking the level's recipe manager.
 * Crafting-table patterns go through a padded 3x3 input, while the other machines use only the
 * first stack. An empty stack means either no recipe matched or the input was missing.
 */
package de.dratalix.quantumstorage.api.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

/**
 * Schlaegt das Ergebnis eines Musters aus seinen Zutaten in den Rezepten des Levels nach.
 */
public final class RecipeLookup {

    private RecipeLookup() {}

    /** Das Ergebnis des Rezepts zu den Zutaten (EMPTY = kein Rezept). */
    public static ItemStack resultOf(final Level level, final List<ItemStack> grid, final PatternType type) {
        if (level == null || grid == null || grid.isEmpty()) return ItemStack.EMPTY;
        if (type.isGrid()) return craftingResult(level, grid);
        return singleResult(level, grid.get(0), type);
    }

    private static ItemStack craftingResult(final Level level, final List<ItemStack> grid) {
        final List<ItemStack> nine = new ArrayList<>(9);
        for (int i = 0; i < 9; i++) {
            // Slots past the end of the list are filled with empty stacks, and entries after the
            // ninth are ignored.
            final ItemStack stack = i < grid.size() ? grid.get(i) : ItemStack.EMPTY;
            // Jede Zutat mit mindestens einem Stueck; fehlende Slots werden leer aufgefuellt.
            nine.add(stack == null ? ItemStack.EMPTY : stack.copyWithCount(Math.max(1, stack.getCount())));
        }
        // A grid with nothing in it is rejected before any lookup.
        if (nine.stream().allMatch(ItemStack::isEmpty)) return ItemStack.EMPTY;
        // Slots are read row by row, so grid index 4 is the centre.
        final CraftingInput input = CraftingInput.of(3, 3, nine);
        return level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level)
                .map(holder -> holder.value().assemble(input, level.registryAccess()))
                .orElse(ItemStack.EMPTY);
    }

    /**
     * recipeType() returns a wildcard type, so a raw type is needed to pass it to getRecipeFor
     * with a single-item input.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static ItemStack singleResult(final Level level, final ItemStack input, final PatternType type) {
        if (input == null || input.isEmpty()) return ItemStack.EMPTY;
        // The lookup always gets a count of 1, whatever count the pattern stores.
        final SingleRecipeInput single = new SingleRecipeInput(input.copyWithCount(1));
        final RecipeType raw = type.recipeType();
        final Optional<RecipeHolder<Recipe<SingleRecipeInput>>> found =
                level.getRecipeManager().getRecipeFor(raw, single, level);
        return found.map(holder -> holder.value().assemble(single, level.registryAccess()))
                .orElse(ItemStack.EMPTY);
    }
}
