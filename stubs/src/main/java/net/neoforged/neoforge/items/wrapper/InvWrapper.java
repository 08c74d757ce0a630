// Stand-in for NeoForge's net.neoforged.neoforge.items.wrapper.InvWrapper (the real one cannot be had here): only what the mod calls.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

/** A container seen as an item handler. */
public class InvWrapper implements IItemHandlerModifiable {
    private final Container inv;

    public InvWrapper(Container inv) {
        this.inv = inv;
    }

    @Override
    public int getSlots() {
        return inv.getContainerSize();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return inv.getItem(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        return insert(inv, slot, stack, simulate, inv.canPlaceItem(slot, stack));
    }

    /** Shared by the sided wrapper: slot is the container slot, allowed says whether the stack may go there at all. */
    static ItemStack insert(Container inv, int slot, ItemStack stack, boolean simulate, boolean allowed) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        if (!allowed) return stack;
        ItemStack have = inv.getItem(slot);
        int limit = Math.min(stack.getMaxStackSize(), inv.getMaxStackSize(stack));
        if (!have.isEmpty() && !ItemStack.isSameItemSameComponents(have, stack)) return stack;
        int room = limit - have.getCount();
        if (room <= 0) return stack;
        int move = Math.min(room, stack.getCount());
        if (!simulate) {
            inv.setItem(slot, stack.copyWithCount(have.getCount() + move));
            inv.setChanged();
        }
        return move == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - move);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        return extract(inv, slot, amount, simulate);
    }

    static ItemStack extract(Container inv, int slot, int amount, boolean simulate) {
        if (amount <= 0) return ItemStack.EMPTY;
        ItemStack have = inv.getItem(slot);
        if (have.isEmpty()) return ItemStack.EMPTY;
        int take = Math.min(amount, have.getCount());
        if (simulate) return have.copyWithCount(take);
        ItemStack out = inv.removeItem(slot, take);
        inv.setChanged();
        return out;
    }

    @Override
    public int getSlotLimit(int slot) {
        return inv.getMaxStackSize();
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return inv.canPlaceItem(slot, stack);
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        inv.setItem(slot, stack);
    }
}
