// Stand-in for EMI's dev.emi.emi.api.stack.EmiIngredient (the real one cannot be had here): only what the stand-in and its host use.
package dev.emi.emi.api.stack;

import java.util.List;

/** Something that stands for one or more stacks (a stack is one). */
public interface EmiIngredient {
    List<EmiStack> getEmiStacks();

    long getAmount();
}
