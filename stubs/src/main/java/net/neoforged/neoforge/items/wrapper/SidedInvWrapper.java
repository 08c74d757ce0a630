// Stand-in for NeoForge's net.neoforged.neoforge.items.wrapper.SidedInvWrapper (the real one cannot be had here): the slots one face of a container reaches.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

public class SidedInvWrapper implements IItemHandlerModifiable {
    private final WorldlyContainer inv;
    private final Direction side;

    public SidedInvWrapper(WorldlyContainer inv, Direction side) {
        this.inv = inv;
        this.side = side;
    }

    /**
     * An index past the face's slots throws ArrayIndexOutOfBoundsException here; NeoForge's
     * wrapper maps it to -1 and returns without touching any slot.
     */
    private int slot(int index) {
        return inv.getSlotsForFace(side)[index];
    }

    @Override
    public int getSlots() {
        return inv.getSlotsForFace(side).length;
    }

    @Override
    public ItemStack getStackInSlot(int index) {
        return inv.getItem(slot(index));
    }

    @Override
    public ItemStack insertItem(int index, ItemStack stack, boolean simulate) {
        int s = slot(index);
        return InvWrapper.insert(inv, s, stack, simulate, inv.canPlaceItemThroughFace(s, stack, side));
    }

    @Override
    public ItemStack extractItem(int index, int amount, boolean simulate) {
        int s = slot(index);
        if (!inv.canTakeItemThroughFace(s, inv.getItem(s), side)) return ItemStack.EMPTY;
        return InvWrapper.extract(inv, s, amount, simulate);
    }

    @Override
    public int getSlotLimit(int index) {
        return inv.getMaxStackSize();
    }

    @Override
    public boolean isItemValid(int index, ItemStack stack) {
        return inv.canPlaceItemThroughFace(slot(index), stack, side);
    }

    @Override
    public void setStackInSlot(int index, ItemStack stack) {
        inv.setItem(slot(index), stack);
    }
}
