package de.dratalix.quantumstorage.api.storage;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Schlüssel für eine gespeicherte Flüssigkeit in der Speicherkarte:
 * Fluid + DataComponents. Gleicher Typ mit anderen Komponenten ist ein
 * anderer Eintrag.
 *
 * {@link #toStack(int)} baut daraus einen FluidStack; {@link #fromStack(FluidStack)}
 * kehrt das um. Die Paarung Fluid + ComponentsPatch ist bereits korrekt equals/hashCode.
 */
public record FluidKey(Fluid fluid, DataComponentPatch patch) {

    public static FluidKey fromStack(FluidStack stack) {
        // The amount is dropped; only fluid and component patch make up the key.
        return new FluidKey(stack.getFluid(), stack.getComponentsPatch());
    }

    /** FluidStack-Brücke — mit Mindestmenge 1, damit der Stack nicht leer ist;
     *  die echte Menge lebt außerhalb des Stacks. */
    public FluidStack toStack(int amount) {
        // toStack(0) or a negative amount still yields a 1 mB stack.
        FluidStack stack = new FluidStack(fluid, Math.max(1, amount));
        stack.applyComponents(patch);
        return stack;
    }

    /** Angezeigter Name — über die FluidStack-Brücke abgeleitet. */
    public String displayName() {
        // Built from a 1 mB stack, so the name reflects components but no amount.
        return toStack(1).getHoverName().getString();
    }
}
