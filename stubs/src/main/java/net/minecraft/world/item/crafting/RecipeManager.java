// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeManager (the real one cannot be had here): the loaded recipes and their lookup.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Recipes by type, read from the recipe JSON files (shaped, shapeless, smelting, blasting, smoking, stonecutting). */
public class RecipeManager {
    private final Map<RecipeType<?>, List<RecipeHolder<?>>> byType = new LinkedHashMap<>();
    private final Map<ResourceLocation, RecipeHolder<?>> byId = new LinkedHashMap<>();

    /** Reads each file; a file of an unknown type or with an unknown item is skipped, as the game skips it. */
    public void load(Map<ResourceLocation, JsonObject> files) {
        // Unlike Minecraft, which rebuilds its maps on every reload and logs each file it cannot
        // parse, this adds to the maps already held and drops a failing file silently.
        files.forEach((id, json) -> {
            Recipe<?> recipe;
            try {
                recipe = parse(json);
            } catch (RuntimeException e) {
                recipe = null;
            }
            if (recipe == null) return;
            RecipeHolder<?> holder = new RecipeHolder<>(id, recipe);
            byId.put(id, holder);
            byType.computeIfAbsent(recipe.getType(), t -> new ArrayList<>()).add(holder);
        });
    }

    private static Recipe<?> parse(JsonObject json) {
        String type = json.get("type").getAsString();
        switch (type) {
            case "minecraft:crafting_shaped" -> {
                JsonArray rows = json.getAsJsonArray("pattern");
                // The pattern is used as written, without the trimming of blank rows and columns
                // that Minecraft does, and its width comes from the first row.
                int height = rows.size(), width = rows.get(0).getAsString().length();
                JsonObject key = json.getAsJsonObject("key");
                NonNullList<Ingredient> ingredients = NonNullList.withSize(width * height, Ingredient.EMPTY);
                for (int y = 0; y < height; y++) {
                    String row = rows.get(y).getAsString();
                    for (int x = 0; x < width; x++) {
                        char c = row.charAt(x);
                        if (c != ' ') ingredients.set(x + y * width, ingredient(key.get(String.valueOf(c))));
                    }
                }
                return new ShapedRecipe(width, height, ingredients, result(json.get("result")));
            }
            case "minecraft:crafting_shapeless" -> {
                NonNullList<Ingredient> ingredients = NonNullList.create();
                for (JsonElement e : json.getAsJsonArray("ingredients")) ingredients.add(ingredient(e));
                return new ShapelessRecipe(ingredients, result(json.get("result")));
            }
            case "minecraft:smelting", "minecraft:blasting", "minecraft:smoking" -> {
                Ingredient in = ingredient(json.get("ingredient"));
                ItemStack out = result(json.get("result"));
                float xp = json.has("experience") ? json.get("experience").getAsFloat() : 0;
                boolean smelting = type.equals("minecraft:smelting");
                int time = json.has("cookingtime") ? json.get("cookingtime").getAsInt() : smelting ? 200 : 100;
                if (smelting) return new SmeltingRecipe(in, out, xp, time);
                return type.equals("minecraft:blasting") ? new BlastingRecipe(in, out, xp, time) : new SmokingRecipe(in, out, xp, time);
            }
            case "minecraft:stonecutting" -> {
                return new StonecutterRecipe(ingredient(json.get("ingredient")), result(json.get("result")));
            }
            // Other types, such as campfire cooking, smithing and the special crafting types, give
            // null and are skipped here, while Minecraft loads them.
            default -> {
                return null;
            }
        }
    }

    private static Ingredient ingredient(JsonElement json) {
        List<Item> items = new ArrayList<>();
        List<TagKey<Item>> tags = new ArrayList<>();
        List<JsonElement> parts = new ArrayList<>();
        if (json.isJsonArray()) json.getAsJsonArray().forEach(parts::add);
        else parts.add(json);
        for (JsonElement part : parts) {
            JsonObject o = part.getAsJsonObject();
            if (o.has("tag")) tags.add(TagKey.create(Registries.ITEM, ResourceLocation.parse(o.get("tag").getAsString())));
            else items.add(item(o.get("item").getAsString()));
        }
        return Ingredient.of(items, tags);
    }

    private static ItemStack result(JsonElement json) {
        if (json.isJsonPrimitive()) return new ItemStack(item(json.getAsString()));
        JsonObject o = json.getAsJsonObject();
        return new ItemStack(item(o.get("id").getAsString()), o.has("count") ? o.get("count").getAsInt() : 1);
    }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(id))
                .orElseThrow(() -> new IllegalArgumentException("Unknown item " + id));
    }

    /** The first recipe of the type that matches the input. */
    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        // Minecraft returns empty at once for an empty input; this stub still tests every recipe
        // of the type.
        for (RecipeHolder<?> holder : byType.getOrDefault(type, List.of())) {
            if (((T) holder.value()).matches(input, level)) return Optional.of((RecipeHolder<T>) holder);
        }
        return Optional.empty();
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    /** What stays in the grid after crafting with the matching recipe (the grid's containers otherwise). */
    public <I extends RecipeInput, T extends Recipe<I>> NonNullList<ItemStack> getRemainingItemsFor(RecipeType<T> type, I input, Level level) {
        Optional<RecipeHolder<T>> found = getRecipeFor(type, input, level);
        if (found.isPresent()) return found.get().value().getRemainingItems(input);
        NonNullList<ItemStack> out = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < input.size(); i++) out.set(i, input.getItem(i));
        return out;
    }
}
