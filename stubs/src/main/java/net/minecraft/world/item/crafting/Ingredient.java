// Stand-in for Minecraft's net.minecraft.world.item.crafting.Ingredient (the real one cannot be had here): only what the mod calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** What a recipe accepts in one place: some items and the members of some tags. */
public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of(), List.of());

    private final List<Item> items;
    private final List<TagKey<Item>> tags;

    private Ingredient(List<Item> items, List<TagKey<Item>> tags) {
        this.items = items;
        this.tags = tags;
    }

    public static Ingredient of(ItemLike... items) {
        List<Item> list = new ArrayList<>();
        for (ItemLike i : items) list.add(i.asItem());
        return new Ingredient(list, List.of());
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(), List.of(tag));
    }

    public static Ingredient of(List<Item> items, List<TagKey<Item>> tags) {
        return new Ingredient(List.copyOf(items), List.copyOf(tags));
    }

    /** Every matching item as a stack of one, items first, then the tags' members. */
    public ItemStack[] getItems() {
        List<ItemStack> out = new ArrayList<>();
        for (Item i : items) out.add(new ItemStack(i));
        for (TagKey<Item> tag : tags) {
            BuiltInRegistries.ITEM.getTag(tag).ifPresent(set -> {
                for (Holder<Item> h : set) out.add(new ItemStack(h.value()));
            });
        }
        return out.toArray(new ItemStack[0]);
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return isEmpty();
        if (items.contains(stack.getItem())) return true;
        for (TagKey<Item> tag : tags) if (stack.is(tag)) return true;
        return false;
    }

    public boolean isEmpty() {
        return items.isEmpty() && tags.isEmpty();
    }
}
