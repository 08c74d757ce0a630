// Stand-in for EMI's dev.emi.emi.api.stack.EmiStackInteraction (the real one cannot be had here): only what the mod calls.
package dev.emi.emi.api.stack;

/** What a stack provider found at a point: a stack, or EMPTY. */
public class EmiStackInteraction {
    public static final EmiStackInteraction EMPTY = new EmiStackInteraction(EmiStack.EMPTY);

    private final EmiIngredient stack;

    public EmiStackInteraction(EmiIngredient stack) {
        this.stack = stack;
    }

    public EmiIngredient getStack() {
        return stack;
    }

    public boolean isEmpty() {
        return stack.getEmiStacks().stream().allMatch(EmiStack::isEmpty);
    }
}
