/*
 * Handles JEI's move-recipe action for crafting recipes in the terminal menu. transferRecipe first
 * rejects terminals below tier 2, then lets RasterPlan.baue plan the grid from the menu, the
 * player and the recipe. When JEI asks for a real transfer, a complete plan is sent to the server
 * as a TerminalFillPayload with the container ID, the wished items and the max flag. An incomplete
 * plan goes to fehlerFuer, which maps the missing grid places back to JEI's input slots so JEI can
 * highlight them.
 */
package de.dratalix.quantumstorage.compat.jei;

import de.dratalix.quantumstorage.compat.RasterPlan;
import de.dratalix.quantumstorage.gui.TerminalMenu;
import de.dratalix.quantumstorage.init.ModMenuTypes;
import de.dratalix.quantumstorage.network.payload.TerminalFillPayload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Bedient JEI-Rezept-Transfers ins Handwerksraster des Terminals (ab Stufe II):
 * der {@link RasterPlan} berechnet, was gebraucht wird, und schickt es als
 * Wunsch-Paket ({@code TerminalFillPayload}) an den Server.
 *
 * Ist das Rezept nicht vollstaendig, werden die fehlenden Zutaten markiert und
 * nichts uebertragen.
 */
public class TerminalTransferHandler implements IRecipeTransferHandler<TerminalMenu, RecipeHolder<CraftingRecipe>> {

    /**
     * Supplied by JEI through QuantumJeiPlugin and used only to build error results.
     */
    private final IRecipeTransferHandlerHelper helper;

    public TerminalTransferHandler(IRecipeTransferHandlerHelper helper) {
        this.helper = helper;
    }

    @Override
    public Class<? extends TerminalMenu> getContainerClass() {
        return TerminalMenu.class;
    }

    @Override
    public Optional<MenuType<TerminalMenu>> getMenuType() {
        // Binds the handler to this mod's terminal menu type as well as to the container class.
        return Optional.of(ModMenuTypes.TERMINAL_MENU.get());
    }

    @Override
    public RecipeType<RecipeHolder<CraftingRecipe>> getRecipeType() {
        return RecipeTypes.CRAFTING;
    }

    @Override
    public IRecipeTransferError transferRecipe(TerminalMenu menu, RecipeHolder<CraftingRecipe> recipeHolder,
                                               IRecipeSlotsView recipeSlots, Player player,
                                               boolean maxTransfer, boolean doTransfer) {
        // Tier 1 terminals have no crafting grid, so the user gets an error before any plan is
        // built.
        if (menu.getTier() < 2) {
            return helper.createUserErrorWithTooltip(Component.literal("Dieses Terminal hat kein Handwerksraster (erst ab Stufe II)."));
        }
        RasterPlan.Plan plan = RasterPlan.baue(menu, player, recipeHolder.value());
        // An empty grid map means the recipe gave no placements at all. That is reported as an
        // internal error, not as missing items.
        if (plan.raster().isEmpty()) {
            return helper.createInternalError();
        }
        if (!plan.vollstaendig()) {
            return fehlerFuer(recipeSlots, plan);
        }
        // JEI also calls with doTransfer false just to check the result, and in that case nothing
        // is sent. maxTransfer is passed on so the server decides how many sets to fill.
        if (doTransfer) {
            PacketDistributor.sendToServer(new TerminalFillPayload(menu.containerId, plan.wunsch(), maxTransfer));
        }
        // A null result tells JEI that the transfer is possible.
        return null;
    }

    /**
     * Markiert nur die fehlenden Zutaten: die JEI-Eingangsslots werden in der
     * Reihenfolge der aufsteigend sortierten belegten Rasterplaetze zugeordnet.
     * Passt die Anzahl nicht, gibt es nur einen Tooltip-Fehler.
     */
    private IRecipeTransferError fehlerFuer(IRecipeSlotsView recipeSlots, RasterPlan.Plan plan) {
        Component text = Component.literal("Fehlt im Netz und im Inventar");
        List<IRecipeSlotView> eingang = recipeSlots.getSlotViews(RecipeIngredientRole.INPUT);
        // Sorting the occupied places gives the order used to match JEI input slots by index. For
        // example, places {4, 0, 2} sort to [0, 2, 4], so place 2 maps to input slot index 1.
        List<Integer> belegt = new ArrayList<>(plan.raster().keySet());
        Collections.sort(belegt);
        // If the counts differ, the index mapping would point at the wrong slots, so only a
        // tooltip is shown.
        if (eingang.size() != belegt.size()) {
            return helper.createUserErrorWithTooltip(text);
        }
        List<IRecipeSlotView> fehlend = new ArrayList<>();
        for (int platz : plan.fehlendePlaetze()) {
            // A missing place that is not in the occupied list gives -1 and is skipped.
            int index = belegt.indexOf(platz);
            if (index >= 0) {
                fehlend.add(eingang.get(index));
            }
        }
        // If no missing place maps to a slot, the method falls back to a plain tooltip with no
        // highlights.
        if (fehlend.isEmpty()) {
            return helper.createUserErrorWithTooltip(text);
        }
        return helper.createUserErrorForMissingSlots(text, fehlend);
    }
}
