// Stand-in for EMI's dev.emi.emi.api.recipe.EmiRecipeCategory (the real one cannot be had here): only what the mod uses.
package dev.emi.emi.api.recipe;

import net.minecraft.resources.ResourceLocation;

/** A kind of recipe EMI shows, by id. (The real one also carries its icons.) */
public class EmiRecipeCategory {
    private final ResourceLocation id;

    public EmiRecipeCategory(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    @Override
    public String toString() {
        return "EmiRecipeCategory[" + id + "]";
    }
}
