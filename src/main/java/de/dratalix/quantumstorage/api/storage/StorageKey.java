package de.dratalix.quantumstorage.api.storage;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Schlüssel für einen gespeicherten Eintrag in der Speicherkarte:
 * Item-Typ + DataComponents. Items mit gleichem Typ aber anderen
 * DataComponents sind verschiedene Einträge.
 *
 * Die Paarung Item + ComponentsPatch ist bereits korrekt equals/hashCode,
 * daher reicht ein Record ohne eigene Berechnung.
 */
public record StorageKey(Item item, DataComponentPatch patch) {

    public static StorageKey fromStack(ItemStack stack) {
        // The count is dropped; only item and component patch make up the key.
        return new StorageKey(stack.getItem(), stack.getComponentsPatch());
    }

    /** Brücke: ItemStack mit dem gespeicherten Komponenten-Stand. */
    public ItemStack toStack(int count) {
        ItemStack stack = new ItemStack(item, count);
        stack.applyComponents(patch);
        return stack;
    }

    public int maxStackSize() {
        Integer max = item.components().get(DataComponents.MAX_STACK_SIZE);
        // With no max stack size the value falls back to 64; values below 1 are raised to 1.
        return max == null ? 64 : Math.max(1, max);
    }

    /** SU-Kosten je Einzelstück: beschädigbare Items 2, sonst 1. */
    public long getSUCostPerItem() {
        // For example, 100 damageable items take 200 SU.
        return isDamageable() ? 2 : 1;
    }

    public boolean isDamageable() {
        // This checks the item's default components, not the patch.
        return item.components().has(DataComponents.MAX_DAMAGE);
    }

    /** Komponentenauflösung über den RegistryAccess (DataComponent-API). */
    public Tag save(HolderLookup.Provider registries) {
        // Saved as a single item; the real count is stored separately by the caller.
        return toStack(1).save(registries);
    }

    public static Optional<StorageKey> load(Tag tag, HolderLookup.Provider registries) {
        if (tag == null) return Optional.empty();
        // Empty stacks are filtered out so they never become keys.
        return ItemStack.parse(registries, tag)
                .filter(s -> !s.isEmpty())
                .map(StorageKey::fromStack);
    }
}
