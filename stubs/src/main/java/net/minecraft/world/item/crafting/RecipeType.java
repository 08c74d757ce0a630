// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeType (the real one cannot be had here): only what the mod calls.
package net.minecraft.world.item.crafting;

/** A kind of recipe, by its id. */
public final class RecipeType<T extends Recipe<?>> {
    public static final RecipeType<CraftingRecipe> CRAFTING = new RecipeType<>("minecraft:crafting");
    public static final RecipeType<SmeltingRecipe> SMELTING = new RecipeType<>("minecraft:smelting");
    public static final RecipeType<BlastingRecipe> BLASTING = new RecipeType<>("minecraft:blasting");
    public static final RecipeType<SmokingRecipe> SMOKING = new RecipeType<>("minecraft:smoking");
    public static final RecipeType<StonecutterRecipe> STONECUTTING = new RecipeType<>("minecraft:stonecutting");

    private final String id;

    private RecipeType(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
