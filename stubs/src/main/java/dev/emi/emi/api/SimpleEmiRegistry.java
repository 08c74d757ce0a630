// Stand-in implementation of EMI's EmiRegistry (the real one cannot be had here): keeps what a plug-in registers.
package dev.emi.emi.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.recipe.handler.EmiRecipeHandler;
import dev.emi.emi.api.stack.EmiIngredient;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** Pass it to a plug-in's register, then read the recipe handlers, stack providers and workstations from it. */
public class SimpleEmiRegistry implements EmiRegistry {
    private final Map<MenuType<?>, List<EmiRecipeHandler<?>>> recipeHandlers = new LinkedHashMap<>();
    private final Map<Class<?>, List<EmiStackProvider<?>>> stackProviders = new LinkedHashMap<>();
    private final Map<EmiRecipeCategory, List<EmiIngredient>> workstations = new LinkedHashMap<>();

    public SimpleEmiRegistry() {
    }

    @Override
    public <T extends AbstractContainerMenu> void addRecipeHandler(MenuType<T> type, EmiRecipeHandler<T> handler) {
        recipeHandlers.computeIfAbsent(type, t -> new ArrayList<>()).add(handler);
    }

    @Override
    public <T extends Screen> void addStackProvider(Class<T> clazz, EmiStackProvider<T> provider) {
        stackProviders.computeIfAbsent(clazz, c -> new ArrayList<>()).add(provider);
    }

    @Override
    public void addWorkstation(EmiRecipeCategory category, EmiIngredient workstation) {
        workstations.computeIfAbsent(category, c -> new ArrayList<>()).add(workstation);
    }

    /** The recipe handlers, by menu type. */
    public Map<MenuType<?>, List<EmiRecipeHandler<?>>> getRecipeHandlers() {
        return Collections.unmodifiableMap(recipeHandlers);
    }

    /** The stack providers, by screen class. */
    public Map<Class<?>, List<EmiStackProvider<?>>> getStackProviders() {
        return Collections.unmodifiableMap(stackProviders);
    }

    /** The workstations, by category, in the order they were registered. */
    public Map<EmiRecipeCategory, List<EmiIngredient>> getWorkstations() {
        return Collections.unmodifiableMap(workstations);
    }
}
