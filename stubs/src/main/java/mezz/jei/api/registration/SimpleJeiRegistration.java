// Stand-in implementation of JEI's registration interfaces (the real ones cannot be had here): keeps what a plug-in registers.
package mezz.jei.api.registration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.transfer.SimpleRecipeTransferHandlerHelper;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * One object for the three registrations the mod's plug-in uses: pass it to each register method,
 * then read the transfer handlers, GUI container handlers and catalysts from it.
 */
public class SimpleJeiRegistration implements IRecipeTransferRegistration, IGuiHandlerRegistration, IRecipeCatalystRegistration {
    private final IRecipeTransferHandlerHelper transferHelper = new SimpleRecipeTransferHandlerHelper();
    private final Map<RecipeType<?>, List<IRecipeTransferHandler<?, ?>>> transferHandlers = new LinkedHashMap<>();
    private final Map<Class<?>, IGuiContainerHandler<?>> guiContainerHandlers = new LinkedHashMap<>();
    private final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();

    public SimpleJeiRegistration() {
    }

    @Override
    public IRecipeTransferHandlerHelper getTransferHelper() {
        return transferHelper;
    }

    @Override
    public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(IRecipeTransferHandler<C, R> recipeTransferHandler,
                                                                              RecipeType<R> recipeType) {
        transferHandlers.computeIfAbsent(recipeType, t -> new ArrayList<>()).add(recipeTransferHandler);
    }

    @Override
    public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> guiClass,
                                                                            IGuiContainerHandler<T> guiHandler) {
        guiContainerHandlers.put(guiClass, guiHandler);
    }

    @Override
    public void addRecipeCatalyst(ItemStack ingredient, RecipeType<?>... recipeTypes) {
        for (RecipeType<?> type : recipeTypes) {
            catalysts.computeIfAbsent(type, t -> new ArrayList<>()).add(ingredient.copy());
        }
    }

    /** The transfer handlers, by recipe type, in the order they were registered. */
    public Map<RecipeType<?>, List<IRecipeTransferHandler<?, ?>>> getRecipeTransferHandlers() {
        return Collections.unmodifiableMap(transferHandlers);
    }

    /** The GUI container handlers, by screen class. */
    public Map<Class<?>, IGuiContainerHandler<?>> getGuiContainerHandlers() {
        return Collections.unmodifiableMap(guiContainerHandlers);
    }

    /** The catalysts, by recipe type, in the order they were registered. */
    public Map<RecipeType<?>, List<ItemStack>> getRecipeCatalysts() {
        return Collections.unmodifiableMap(catalysts);
    }
}
