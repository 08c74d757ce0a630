// Stand-in for NeoForge's net.neoforged.neoforge.fluids.capability.IFluidHandlerItem (the real one cannot be had here): only what the mod calls.
package net.neoforged.neoforge.fluids.capability;

import net.minecraft.world.item.ItemStack;

/** A fluid handler on an item; after a fill or drain the item may be another one (getContainer). */
public interface IFluidHandlerItem extends IFluidHandler {
    ItemStack getContainer();
}
