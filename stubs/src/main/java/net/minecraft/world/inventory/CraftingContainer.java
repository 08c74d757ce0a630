// Stand-in for Minecraft's net.minecraft.world.inventory.CraftingContainer (the real one cannot be had here): only what the mod calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;

/** A crafting grid of width x height. */
public interface CraftingContainer extends Container {
    int getWidth();

    int getHeight();

    default List<ItemStack> getItems() {
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i < getContainerSize(); i++) out.add(getItem(i));
        return out;
    }

    default CraftingInput asCraftInput() {
        return CraftingInput.of(getWidth(), getHeight(), getItems());
    }
}
