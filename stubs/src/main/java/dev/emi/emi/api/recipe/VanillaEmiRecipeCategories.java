// Stand-in for EMI's dev.emi.emi.api.recipe.VanillaEmiRecipeCategories (the real one cannot be had here): only what the mod uses.
package dev.emi.emi.api.recipe;

import net.minecraft.resources.ResourceLocation;

/** EMI's categories of vanilla recipes. */
public class VanillaEmiRecipeCategories {
    public static EmiRecipeCategory CRAFTING = new EmiRecipeCategory(ResourceLocation.withDefaultNamespace("crafting"));
    public static EmiRecipeCategory SMELTING = new EmiRecipeCategory(ResourceLocation.withDefaultNamespace("smelting"));
    public static EmiRecipeCategory FUEL = new EmiRecipeCategory(ResourceLocation.fromNamespaceAndPath("emi", "fuel"));

    private VanillaEmiRecipeCategories() {
    }
}
