// Stand-in for JEI's mezz.jei.api.constants.RecipeTypes (the real one cannot be had here): only what the mod uses.
package mezz.jei.api.constants;

import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.vanilla.IJeiFuelingRecipe;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SmeltingRecipe;

/** JEI's recipe types of vanilla recipes. */
public final class RecipeTypes {
    public static final RecipeType<RecipeHolder<CraftingRecipe>> CRAFTING =
            RecipeType.createRecipeHolderType(ResourceLocation.withDefaultNamespace("crafting"));
    public static final RecipeType<RecipeHolder<SmeltingRecipe>> SMELTING =
            RecipeType.createRecipeHolderType(ResourceLocation.withDefaultNamespace("smelting"));
    public static final RecipeType<IJeiFuelingRecipe> FUELING =
            new RecipeType<>(ResourceLocation.withDefaultNamespace("fuel"), IJeiFuelingRecipe.class);

    private RecipeTypes() {
    }
}
