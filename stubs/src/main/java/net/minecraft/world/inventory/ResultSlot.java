// Stand-in for Minecraft's net.minecraft.world.inventory.ResultSlot (the real one cannot be had here): only what the mod calls.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;

/** The crafting result: nothing may be put in; taking it uses one of each grid item. */
public class ResultSlot extends Slot {
    private final CraftingContainer craftSlots;
    private final Player player;

    public ResultSlot(Player player, CraftingContainer craftSlots, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.player = player;
        this.craftSlots = craftSlots;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    @Override
    public void onTake(Player player, ItemStack stack) {
        // Unlike the game, this never calls onCraftedBy or awards the recipe, and a remainder is
        // not merged into a matching leftover stack but goes to the inventory or is dropped.
        CraftingInput input = craftSlots.asCraftInput();
        NonNullList<ItemStack> remaining = player.level().getRecipeManager().getRemainingItemsFor(RecipeType.CRAFTING, input, player.level());
        int width = craftSlots.getWidth();
        int left = width, top = craftSlots.getHeight();
        for (int i = 0; i < craftSlots.getContainerSize(); i++) {
            if (!craftSlots.getItem(i).isEmpty()) {
                left = Math.min(left, i % width);
                top = Math.min(top, i / width);
            }
        }
        for (int y = 0; y < input.height(); y++) {
            for (int x = 0; x < input.width(); x++) {
                int slot = x + left + (y + top) * width;
                ItemStack have = craftSlots.getItem(slot);
                ItemStack rest = remaining.get(x + y * input.width());
                if (!have.isEmpty()) {
                    craftSlots.removeItem(slot, 1);
                    have = craftSlots.getItem(slot);
                }
                if (!rest.isEmpty()) {
                    if (have.isEmpty()) craftSlots.setItem(slot, rest);
                    else if (!player.getInventory().add(rest)) player.drop(rest, false);
                }
            }
        }
    }
}
