/*
 * Connects the terminal and the machines to JEI, which calls the registration hooks of this
 * @JeiPlugin class and passes each one its registration object. TerminalScreen gets
 * TerminalGuiHandler, so JEI can find the item under the cursor. The terminal menu gets a
 * TerminalTransferHandler for crafting recipes, built around JEI's transfer helper. The tiered
 * terminal, smelter and burner items are listed as catalysts, so JEI shows them next to crafting,
 * smelting and fuel recipes.
 */
package de.dratalix.quantumstorage.compat.jei;

import de.dratalix.quantumstorage.gui.TerminalScreen;
import de.dratalix.quantumstorage.init.ModItems;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * JEI-Einkopplung:
 *
 * <ul>
 *   <li>GUI-Handler: meldet JEI das Item unter der Maus im Terminal.</li>
 *   <li>Rezept-Transfer: {@link TerminalTransferHandler} fuellt das Handwerksraster
 *       des Terminals; fehlende Zutaten werden markiert.</li>
 *   <li>Rezeptkatalysatoren fuer Terminals, Smelter und Burner.</li>
 * </ul>
 */
@JeiPlugin
public class QuantumJeiPlugin implements IModPlugin {

    /**
     * JEI tells plugins apart by this ID, so the namespace and path pair must not clash with
     * another plugin's ID.
     */
    private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("tq_storage", "jei_plugin");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // Because the handler is bound to the TerminalScreen class, it is consulted only while
        // that screen is open.
        registration.addGuiContainerHandler(TerminalScreen.class, new TerminalGuiHandler());
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        // The transfer helper is handed to the transfer handler, which needs it to build every
        // error result it returns.
        registration.addRecipeTransferHandler(new TerminalTransferHandler(registration.getTransferHelper()), RecipeTypes.CRAFTING);
    }

    /**
     * Markiert die Access Terminals ab Stufe 2 als Katalysator fuer Handwerksrezepte,
     * die Quantum Smelter fuer Schmelzrezepte und die Burner fuer Brennstoffe.
     */
    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // Tier 1 is left out on purpose, matching the transfer handler, which refuses terminals
        // below tier 2 because they have no crafting grid.
        registration.addRecipeCatalyst(new ItemStack(ModItems.ACCESS_TERMINAL_T2.get()), RecipeTypes.CRAFTING);
        registration.addRecipeCatalyst(new ItemStack(ModItems.ACCESS_TERMINAL_T3.get()), RecipeTypes.CRAFTING);
        registration.addRecipeCatalyst(new ItemStack(ModItems.ACCESS_TERMINAL_T4.get()), RecipeTypes.CRAFTING);
        registration.addRecipeCatalyst(new ItemStack(ModItems.ACCESS_TERMINAL_T5.get()), RecipeTypes.CRAFTING);

        // Quantum Smelter: Schmelzrezepte
        registration.addRecipeCatalyst(new ItemStack(ModItems.QUANTUM_SMELTER_T1.get()), RecipeTypes.SMELTING);
        registration.addRecipeCatalyst(new ItemStack(ModItems.QUANTUM_SMELTER_T2.get()), RecipeTypes.SMELTING);
        registration.addRecipeCatalyst(new ItemStack(ModItems.QUANTUM_SMELTER_T3.get()), RecipeTypes.SMELTING);
        registration.addRecipeCatalyst(new ItemStack(ModItems.QUANTUM_SMELTER_T4.get()), RecipeTypes.SMELTING);
        registration.addRecipeCatalyst(new ItemStack(ModItems.QUANTUM_SMELTER_T5.get()), RecipeTypes.SMELTING);

        // Burner: Brennstoffe
        registration.addRecipeCatalyst(new ItemStack(ModItems.BURNER_T1.get()), RecipeTypes.FUELING);
        registration.addRecipeCatalyst(new ItemStack(ModItems.BURNER_T2.get()), RecipeTypes.FUELING);
        registration.addRecipeCatalyst(new ItemStack(ModItems.BURNER_T3.get()), RecipeTypes.FUELING);
        registration.addRecipeCatalyst(new ItemStack(ModItems.BURNER_T4.get()), RecipeTypes.FUELING);
        registration.addRecipeCatalyst(new ItemStack(ModItems.BURNER_T5.get()), RecipeTypes.FUELING);
    }
}
