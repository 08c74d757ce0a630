/*
 * Exposes the smelter's container to automation through a per-side slot view. visible maps handler
 * slot indices to container slots: a null side sees both, DOWN sees only the output, and every
 * other side sees only the input. insertItem accepts only smeltable stacks into the input,
 * extractItem takes only from the output, and both leave the container untouched when simulating.
 */
package de.dratalix.quantumstorage.block.entity;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Der Automations-Zugriff auf den Schmelzer - seitenweise sichtbare Slots:
 *
 *  - Eingang von allen Seiten ausser UNTEN: rein (nur Schmelzbares).
 *  - Ausgang von UNTEN: raus.
 *
 * "side" darf null sein (interner Zugriff): dann sind beide Slots sichtbar.
 */
public class SmelterItemHandler implements IItemHandler {

    private final SmelterBlockEntity smelter;
    private final Direction side;

    public SmelterItemHandler(SmelterBlockEntity smelter, Direction side) {
        this.smelter = smelter;
        this.side = side;
    }

    /** Die sichtbare Slot-Map nach Seite; side == null (intern): BEIDE Slots. */
    private int[] visible() {
        // For a null side the handler indices match the container indices, input 0 and output 1.
        if (side == null) return new int[]{ SmelterBlockEntity.SLOT_INPUT, SmelterBlockEntity.SLOT_OUTPUT };
        if (side == Direction.DOWN) return new int[]{ SmelterBlockEntity.SLOT_OUTPUT };
        return new int[]{ SmelterBlockEntity.SLOT_INPUT };
    }

    @Override
    public int getSlots() { return visible().length; }

    @Override
    public ItemStack getStackInSlot(int slot) {
        int[] map = visible();
        // Out-of-range indices read as empty rather than throwing.
        if (slot < 0 || slot >= map.length) return ItemStack.EMPTY;
        return smelter.getContainer().getItem(map[slot]);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        int[] map = visible();
        if (slot < 0 || slot >= map.length || stack.isEmpty()) return stack; // ungueltiger Slot / leer
        int real = map[slot];
        if (real != SmelterBlockEntity.SLOT_INPUT) return stack;
        // canSmelt needs a level for the recipe lookup, so nothing is accepted before the smelter
        // has one.
        if (smelter.getLevel() == null || !smelter.canSmelt(smelter.getLevel(), stack)) return stack;

        ItemStack drin = smelter.getContainer().getItem(real);
        // nicht mehr, als Stack und Container fassen
        int limit = Math.min(stack.getMaxStackSize(), smelter.getContainer().getMaxStackSize());
        if (drin.isEmpty()) {
            int moved = Math.min(stack.getCount(), limit);
            // A sized copy is stored so the caller's stack is never placed in the slot.
            if (!simulate) smelter.getContainer().setItem(real, stack.copyWithCount(moved));
            return stack.getCount() > moved ? stack.copyWithCount(stack.getCount() - moved) : ItemStack.EMPTY;
        }
        if (!ItemStack.isSameItemSameComponents(drin, stack)) return stack;
        // Example: inserting 10 into a slot holding 60 of 64 leaves room for 4, moves 4 and
        // returns a stack of 6.
        int room = limit - drin.getCount();
        if (room <= 0) return stack;
        int moved = Math.min(stack.getCount(), room);
        // The container's stack grows in place, without going through the container's setItem.
        if (!simulate) drin.grow(moved);
        return stack.getCount() > moved ? stack.copyWithCount(stack.getCount() - moved) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        int[] map = visible();
        if (slot < 0 || slot >= map.length || amount <= 0) return ItemStack.EMPTY;
        int real = map[slot];
        // The input slot can never be extracted from, even with a null side.
        if (real != SmelterBlockEntity.SLOT_OUTPUT) return ItemStack.EMPTY; // Eingang nicht zapfbar
        ItemStack drin = smelter.getContainer().getItem(real);
        if (drin.isEmpty()) return ItemStack.EMPTY;
        int moved = Math.min(amount, drin.getCount());
        // A simulated extract returns a copy of the requested size; a real one goes through
        // removeItem, which splits the stack and notifies the container.
        if (simulate) return drin.copyWithCount(moved);
        return smelter.getContainer().removeItem(real, moved);
    }

    /**
     * Every slot reports the same container limit, whatever side it is seen from.
     */
    public int getSlotLimit(int slot) { return smelter.getContainer().getMaxStackSize(); }

    public boolean isItemValid(int slot, ItemStack stack) {
        int[] map = visible();
        if (slot < 0 || slot >= map.length) return false;
        // Applies insertItem's rules without counts: only the input slot, only with a level, and
        // only smeltable items.
        if (map[slot] != SmelterBlockEntity.SLOT_INPUT) return false;
        return smelter.getLevel() != null && smelter.canSmelt(smelter.getLevel(), stack);
    }
}
