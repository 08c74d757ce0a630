/*
 * Exposes the press's two-slot container to the NeoForge item handler API, with a view that
 * depends on the side. visible maps the handler's slot indices to container slots. The bottom face
 * sees only the output, the other faces see only the input, and a null side sees the input
 * followed by the output. Insertion goes only into the input, and only for stacks the press can
 * process; extraction comes only from the output. Every call reads the press container directly,
 * so the handler keeps no item state of its own.
 */
package de.dratalix.quantumstorage.block.entity;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Seitliche Zugaenge der TQ-Presse.
 *
 * Von unten ist nur der Ausgang sichtbar, von den anderen Seiten nur der Eingang;
 * ohne Seite sind beide Slots sichtbar.
 */
public class PressItemHandler implements IItemHandler {

    private final PressBlockEntity press;
    private final Direction side;

    public PressItemHandler(PressBlockEntity press, Direction side) {
        this.press = press;
        this.side = side;
    }

    /**
     * A new array is built on each call, and index 0 of the result is handler slot 0. So from the
     * bottom, handler slot 0 is the output, while from any other side it is the input.
     */
    private int[] visible() {
        if (side == null) {
            return new int[]{PressBlockEntity.SLOT_INPUT, PressBlockEntity.SLOT_OUTPUT};
        }
        if (side == Direction.DOWN) {
            return new int[]{PressBlockEntity.SLOT_OUTPUT};
        }
        return new int[]{PressBlockEntity.SLOT_INPUT};
    }

    @Override
    public int getSlots() {
        return visible().length;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        int[] map = visible();
        if (slot < 0 || slot >= map.length) {
            return ItemStack.EMPTY;
        }
        return press.getContainer().getItem(map[slot]);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        int[] map = visible();
        if (slot < 0 || slot >= map.length || stack.isEmpty()) {
            return stack;
        }
        int real = map[slot];
        // With a null side, handler slot 1 maps to the output, so insertion into it is rejected
        // here.
        if (real != PressBlockEntity.SLOT_INPUT) {
            return stack;
        }
        if (!press.canPress(stack)) {
            return stack;
        }
        var cont = press.getContainer();
        ItemStack drin = cont.getItem(real);
        // The limit is the smaller of the stack's and the container's maximum stack size.
        int limit = Math.min(stack.getMaxStackSize(), cont.getMaxStackSize());
        if (drin.isEmpty()) {
            int moved = Math.min(stack.getCount(), limit);
            if (!simulate) {
                // The slot receives a new stack with the moved count rather than the caller's
                // stack itself.
                cont.setItem(real, stack.copyWithCount(moved));
            }
            return stack.getCount() > moved ? stack.copyWithCount(stack.getCount() - moved) : ItemStack.EMPTY;
        }
        if (!ItemStack.isSameItemSameComponents(drin, stack)) {
            return stack;
        }
        // For example, with 50 items inside and a limit of 64, inserting 20 moves 14 and returns a
        // stack of 6.
        int room = limit - drin.getCount();
        if (room <= 0) {
            return stack;
        }
        int moved = Math.min(stack.getCount(), room);
        if (!simulate) {
            // The container's stack is grown in place rather than replaced through setItem.
            drin.grow(moved);
        }
        return stack.getCount() > moved ? stack.copyWithCount(stack.getCount() - moved) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        int[] map = visible();
        if (slot < 0 || slot >= map.length || amount <= 0) {
            return ItemStack.EMPTY;
        }
        int real = map[slot];
        // Nur aus dem Ausgang kann entnommen werden.
        if (real != PressBlockEntity.SLOT_OUTPUT) {
            return ItemStack.EMPTY;
        }
        var cont = press.getContainer();
        ItemStack drin = cont.getItem(real);
        if (drin.isEmpty()) {
            return ItemStack.EMPTY;
        }
        int moved = Math.min(amount, drin.getCount());
        // A simulated extraction returns a copy of the amount that would come out and leaves the
        // container unchanged.
        if (simulate) {
            return drin.copyWithCount(moved);
        }
        // removeItem takes the moved items out of the output slot and returns them.
        return cont.removeItem(real, moved);
    }

    public int getSlotLimit(int slot) {
        // The same limit is reported for every slot index, including indices that are out of
        // range.
        return press.getContainer().getMaxStackSize();
    }

    public boolean isItemValid(int slot, ItemStack stack) {
        int[] map = visible();
        // Out-of-range slots and the output slot accept nothing.
        if (slot < 0 || slot >= map.length || map[slot] != PressBlockEntity.SLOT_INPUT) {
            return false;
        }
        return press.canPress(stack);
    }
}
