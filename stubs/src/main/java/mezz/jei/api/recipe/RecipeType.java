// Stand-in for JEI's mezz.jei.api.recipe.RecipeType (the real one cannot be had here): only what the mod and the stand-in's constants use.
package mezz.jei.api.recipe;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

/** A kind of recipe JEI shows, by id and recipe class; equal when the ids are equal. */
public final class RecipeType<T> {
    private final ResourceLocation uid;
    private final Class<? extends T> recipeClass;

    public RecipeType(ResourceLocation uid, Class<? extends T> recipeClass) {
        this.uid = uid;
        this.recipeClass = recipeClass;
    }

    /** The type of vanilla recipes of one kind, held in RecipeHolders. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <R extends Recipe<?>> RecipeType<RecipeHolder<R>> createRecipeHolderType(ResourceLocation uid) {
        return new RecipeType<>(uid, (Class) RecipeHolder.class);
    }

    public ResourceLocation getUid() {
        return uid;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RecipeType<?> other && other.uid.equals(uid);
    }

    @Override
    public int hashCode() {
        return uid.hashCode();
    }

    @Override
    public String toString() {
        return "RecipeType[" + uid + ", " + recipeClass.getSimpleName() + "]";
    }
}
