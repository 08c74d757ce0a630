/*
 * Connects EMI recipe transfer to the terminal menu. getInventory reports what the client knows is
 * available: the terminal's network entries plus the local player's inventory. supportsRecipe
 * accepts only EMI crafting recipes that wrap a game CraftingRecipe. canCraft and craft both
 * require terminal tier 2 or higher and a RasterPlan that fills every occupied grid slot. craft
 * then restores the terminal screen and asks the server to fill the grid with the planned nine
 * stacks, so the client itself moves no items.
 */
package de.dratalix.quantumstorage.compat.emi;

import de.dratalix.quantumstorage.compat.RasterPlan;
import de.dratalix.quantumstorage.gui.TerminalMenu;
import de.dratalix.quantumstorage.network.payload.NetworkItem;
import de.dratalix.quantumstorage.network.payload.TerminalFillPayload;

import dev.emi.emi.api.recipe.EmiPlayerInventory;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.VanillaEmiRecipeCategories;
import dev.emi.emi.api.recipe.handler.EmiCraftContext;
import dev.emi.emi.api.recipe.handler.EmiRecipeHandler;
import dev.emi.emi.api.stack.EmiStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Rezept-Handler des Terminals: stellt EMI Terminal-Eintraege und Inventar als Vorrat bereit
 * und fuellt ab T2 das Raster per {@link RasterPlan}; ausgefuehrt wird die Befuellung
 * serverseitig ueber {@link TerminalFillPayload}.
 */
public class TerminalEmiHandler implements EmiRecipeHandler<TerminalMenu> {

    @Override
    public EmiPlayerInventory getInventory(AbstractContainerScreen<TerminalMenu> screen) {
        TerminalMenu menu = screen.getMenu();
        List<EmiStack> alles = new ArrayList<>();
        // Entries with a count of zero or below are skipped; counts stay long, so network totals
        // above the int range are passed on.
        for (NetworkItem eintrag : menu.getClientEntries()) {
            if (eintrag.count() <= 0L) continue;
            alles.add(EmiStack.of(eintrag.prototype(), eintrag.count()));
        }
        // With no local player only the network entries are offered as stock.
        LocalPlayer spieler = Minecraft.getInstance().player;
        if (spieler != null) {
            Inventory inv = spieler.getInventory();
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack s = inv.getItem(i);
                if (!s.isEmpty()) alles.add(EmiStack.of(s, s.getCount()));
            }
        }
        return new EmiPlayerInventory(alles);
    }

    @Override
    public boolean supportsRecipe(EmiRecipe recipe) {
        // Categories are compared by identity, so only EMI's own crafting category qualifies.
        if (recipe.getCategory() != VanillaEmiRecipeCategories.CRAFTING) return false;
        return vanillaRezept(recipe) != null;
    }

    @Override
    public boolean canCraft(EmiRecipe recipe, EmiCraftContext<TerminalMenu> context) {
        TerminalMenu menu = context.getScreenHandler();
        // Lower tiers cannot fill the grid, so EMI shows the recipe as not craftable here.
        if (menu.getTier() < 2) return false;
        CraftingRecipe vanilla = vanillaRezept(recipe);
        if (vanilla == null) return false;
        LocalPlayer spieler = Minecraft.getInstance().player;
        if (spieler == null) return false;
        // The plan subtracts one item from the shared stock per slot, so a recipe needing three of
        // a variant with only two in stock leaves a slot missing and returns false.
        return RasterPlan.baue(menu, spieler, vanilla).vollstaendig();
    }

    @Override
    public boolean craft(EmiRecipe recipe, EmiCraftContext<TerminalMenu> context) {
        TerminalMenu menu = context.getScreenHandler();
        if (menu.getTier() < 2) return false;
        CraftingRecipe vanilla = vanillaRezept(recipe);
        if (vanilla == null) return false;
        LocalPlayer spieler = Minecraft.getInstance().player;
        if (spieler == null) return false;
        // The plan is rebuilt rather than reused from canCraft, so it reflects the stock at the
        // moment of the click.
        RasterPlan.Plan plan = RasterPlan.baue(menu, spieler, vanilla);
        if (!plan.vollstaendig()) return false;

        // Zurueck zum Terminal-Screen, dann die Befuellung beim Server anfordern.
        Minecraft.getInstance().setScreen(context.getScreen());
        // The container id lets the server match the open menu; the flag is true when EMI requests
        // more than one craft, e.g. amount 64 gives true and amount 1 gives false.
        PacketDistributor.sendToServer(new TerminalFillPayload(menu.containerId, plan.wunsch(),
                context.getAmount() > 1));
        return true;
    }

    private static CraftingRecipe vanillaRezept(EmiRecipe recipe) {
        // A missing backing recipe or one that is not a CraftingRecipe yields null, which every
        // caller treats as unsupported.
        RecipeHolder<?> halter = recipe.getBackingRecipe();
        if (halter == null) return null;
        return halter.value() instanceof CraftingRecipe c ? c : null;
    }
}
