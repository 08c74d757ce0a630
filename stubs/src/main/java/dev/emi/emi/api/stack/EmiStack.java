// Stand-in for EMI's dev.emi.emi.api.stack.EmiStack (the real one cannot be had here): only what the mod calls.
package dev.emi.emi.api.stack;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * An item with its components and an amount that may exceed a stack (a long). Two EmiStacks are
 * equal when item and components are; the amount does not count.
 */
public class EmiStack implements EmiIngredient {
    public static final EmiStack EMPTY = new EmiStack(ItemStack.EMPTY, 0);

    private final ItemStack stack;
    private final long amount;

    private EmiStack(ItemStack stack, long amount) {
        this.stack = stack;
        this.amount = amount;
    }

    public static EmiStack of(ItemLike item) {
        return of(new ItemStack(item.asItem()));
    }

    public static EmiStack of(ItemStack stack) {
        return of(stack, stack.getCount());
    }

    public static EmiStack of(ItemStack stack, long amount) {
        if (stack.isEmpty()) return EMPTY;
        return new EmiStack(stack.copyWithCount(1), amount);
    }

    /** The item as a stack of the amount (capped at what an int holds). */
    public ItemStack getItemStack() {
        return isEmpty() ? ItemStack.EMPTY : stack.copyWithCount((int) Math.min(Integer.MAX_VALUE, amount));
    }

    @Override
    public long getAmount() {
        return amount;
    }

    public boolean isEmpty() {
        return stack.isEmpty() || amount <= 0;
    }

    @Override
    public List<EmiStack> getEmiStacks() {
        return List.of(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EmiStack other && ItemStack.isSameItemSameComponents(stack, other.stack);
    }

    @Override
    public int hashCode() {
        return ItemStack.hashItemAndComponents(stack);
    }

    @Override
    public String toString() {
        return amount + "x " + stack.getItem();
    }
}
