// Stand-in for EMI's dev.emi.emi.api.recipe.EmiPlayerInventory (the real one cannot be had here): only what the mod calls.
package dev.emi.emi.api.recipe;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dev.emi.emi.api.stack.EmiStack;

/** The stacks a recipe can be filled from; equal stacks are added up. */
public class EmiPlayerInventory {
    /** Each kind of stack once, with the amount of all stacks of that kind. */
    public final Map<EmiStack, EmiStack> inventory = new LinkedHashMap<>();

    public EmiPlayerInventory(List<EmiStack> stacks) {
        for (EmiStack stack : stacks) {
            if (stack.isEmpty()) continue;
            EmiStack known = inventory.get(stack);
            inventory.put(stack, known == null ? stack
                    : EmiStack.of(known.getItemStack(), known.getAmount() + stack.getAmount()));
        }
    }
}
