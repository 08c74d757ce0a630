// Stand-in for NeoForge's net.neoforged.neoforge.items.IItemHandlerModifiable (the real one cannot be had here): a handler whose slots can be set.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandlerModifiable extends IItemHandler {
    void setStackInSlot(int slot, ItemStack stack);
}
