package de.dratalix.quantumstorage.compat.emi;

import de.dratalix.quantumstorage.gui.TerminalScreen;
import de.dratalix.quantumstorage.init.ModItems;
import de.dratalix.quantumstorage.init.ModMenuTypes;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.recipe.VanillaEmiRecipeCategories;
import dev.emi.emi.api.stack.EmiStack;

import net.minecraft.world.level.ItemLike;

/**
 * EMI-Integration. Registriert:
 * <ul>
 *   <li>einen Rezept-Handler fuer das Terminal,</li>
 *   <li>einen Stack-Provider fuer das Item unter der Maus im Terminal,</li>
 *   <li>Workstations: Terminals T2 bis T5 fuers Crafting, alle Smelter-Tiers fuers Schmelzen,
 *       alle Burner-Tiers fuer Brennstoffe.</li>
 * </ul>
 */
@EmiEntrypoint
public class QuantumEmiPlugin implements EmiPlugin {

    @Override
    public void register(EmiRegistry registry) {
        // The stack provider lets EMI look up network entries that sit in no slot of the terminal
        // screen.
        registry.addRecipeHandler(ModMenuTypes.TERMINAL_MENU.get(), new TerminalEmiHandler());
        registry.addStackProvider(TerminalScreen.class, new TerminalStackProvider());

        // T1 kann nicht befuellen und ist daher keine Crafting-Workstation.
        arbeitsplatz(registry, VanillaEmiRecipeCategories.CRAFTING,
                ModItems.ACCESS_TERMINAL_T2.get(), ModItems.ACCESS_TERMINAL_T3.get(),
                ModItems.ACCESS_TERMINAL_T4.get(), ModItems.ACCESS_TERMINAL_T5.get());
        // All five smelter tiers count, unlike the terminals, where only T2 and up can fill.
        arbeitsplatz(registry, VanillaEmiRecipeCategories.SMELTING,
                ModItems.QUANTUM_SMELTER_T1.get(), ModItems.QUANTUM_SMELTER_T2.get(),
                ModItems.QUANTUM_SMELTER_T3.get(), ModItems.QUANTUM_SMELTER_T4.get(),
                ModItems.QUANTUM_SMELTER_T5.get());
        arbeitsplatz(registry, VanillaEmiRecipeCategories.FUEL,
                ModItems.BURNER_T1.get(), ModItems.BURNER_T2.get(),
                ModItems.BURNER_T3.get(), ModItems.BURNER_T4.get(), ModItems.BURNER_T5.get());
    }

    /**
     * Each item is registered as its own workstation for the category. An empty argument list
     * registers nothing.
     */
    private static void arbeitsplatz(EmiRegistry registry, EmiRecipeCategory kategorie,
                                     ItemLike... bloecke) {
        for (ItemLike b : bloecke) {
            registry.addWorkstation(kategorie, EmiStack.of(b));
        }
    }
}
