// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu (the real one cannot be had here): only what the mod calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.NonNullList;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Slots and data slots that a player works with. The server copy sends every change to the
 * client copy (broadcastChanges); the client copy applies them (setItem, setData, setCarried).
 */
public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private final List<Integer> remoteData = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private ItemStack remoteCarried = ItemStack.EMPTY;
    private final MenuType<?> menuType;
    public final int containerId;
    private int stateId;
    private Consumer<Object> synchronizer;
    private boolean suppressRemoteUpdates;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot dataSlot) {
        dataSlots.add(dataSlot);
        remoteData.add(0);
        return dataSlot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public boolean isValidSlotIndex(int index) {
        return index == -1 || index == SLOT_CLICKED_OUTSIDE || index >= 0 && index < slots.size();
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    public int getStateId() {
        return stateId;
    }

    public int incrementStateId() {
        stateId = stateId + 1 & 32767;
        return stateId;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /** The menu closes: what the player still carries goes back into their inventory. */
    public void removed(Player player) {
        // Minecraft places the carried stack back only for a living, connected player and drops it
        // otherwise; here it is always placed back.
        if (player instanceof ServerPlayer && !carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried);
            carried = ItemStack.EMPTY;
        }
    }

    /** Gives the container's contents back to the player (dropped when they do not fit). */
    protected void clearContainer(Player player, Container container) {
        // Minecraft drops the contents at a dead or disconnected player instead; here they always
        // go to placeItemBackInInventory.
        for (int i = 0; i < container.getContainerSize(); i++) {
            player.getInventory().placeItemBackInInventory(container.removeItemNoUpdate(i));
        }
    }

    public void slotsChanged(Container container) {
        broadcastChanges();
    }

    // ---- clicks ----

    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        doClick(slotId, button, clickType, player);
    }

    private void doClick(int slotId, int button, ClickType type, Player player) {
        switch (type) {
            case PICKUP -> {
                if (slotId == SLOT_CLICKED_OUTSIDE) {
                    if (!carried.isEmpty()) player.drop(button == 0 ? carried : carried.split(1), true);
                    if (button == 0) carried = ItemStack.EMPTY;
                    return;
                }
                if (slotId < 0) return;
                pickup(slots.get(slotId), button, player);
            }
            case QUICK_MOVE -> {
                if (slotId < 0) return;
                Slot slot = slots.get(slotId);
                if (!slot.mayPickup(player)) return;
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) moved = quickMoveStack(player, slotId);
            }
            case SWAP -> {
                if (slotId < 0) return;
                Slot slot = slots.get(slotId);
                // Any button is taken as the inventory slot; Minecraft swaps only for buttons 0 to
                // 8 and 40. An inventory stack above the slot's limit blocks the two-way swap
                // here, while Minecraft places what fits and gives the old slot stack to the
                // inventory or drops it.
                int invSlot = button == 40 ? 40 : button;
                ItemStack inInventory = player.getInventory().getItem(invSlot);
                ItemStack inSlot = slot.getItem();
                if (inInventory.isEmpty() && inSlot.isEmpty()) return;
                if (inInventory.isEmpty()) {
                    if (slot.mayPickup(player)) {
                        player.getInventory().setItem(invSlot, inSlot);
                        slot.set(ItemStack.EMPTY);
                        slot.onTake(player, inSlot);
                    }
                } else if (inSlot.isEmpty()) {
                    if (slot.mayPlace(inInventory)) {
                        int max = slot.getMaxStackSize(inInventory);
                        slot.setByPlayer(inInventory.getCount() > max ? inInventory.split(max) : inInventory);
                        if (inInventory.getCount() <= max) player.getInventory().setItem(invSlot, ItemStack.EMPTY);
                    }
                } else if (slot.mayPickup(player) && slot.mayPlace(inInventory) && inInventory.getCount() <= slot.getMaxStackSize(inInventory)) {
                    slot.setByPlayer(inInventory);
                    player.getInventory().setItem(invSlot, inSlot);
                    slot.onTake(player, inSlot);
                }
            }
            case CLONE -> {
                if (player.isCreative() && carried.isEmpty() && slotId >= 0 && slots.get(slotId).hasItem()) {
                    ItemStack s = slots.get(slotId).getItem();
                    carried = s.copyWithCount(s.getMaxStackSize());
                }
            }
            case THROW -> {
                if (slotId < 0 || !carried.isEmpty()) return;
                Slot slot = slots.get(slotId);
                ItemStack thrown = slot.safeTake(button == 0 ? 1 : slot.getItem().getCount(), Integer.MAX_VALUE, player);
                player.drop(thrown, true);
            }
            case PICKUP_ALL -> {
                // A single forward pass that also takes full stacks; Minecraft runs two passes,
                // with full stacks only in the second, goes backwards for button 1, and acts only
                // when the clicked slot is empty or may not be picked up.
                if (slotId < 0 || carried.isEmpty()) return;
                for (Slot slot : slots) {
                    if (carried.getCount() >= carried.getMaxStackSize()) break;
                    ItemStack s = slot.getItem();
                    if (slot.hasItem() && ItemStack.isSameItemSameComponents(s, carried) && slot.mayPickup(player)
                            && canTakeItemForPickAll(carried, slot)) {
                        ItemStack taken = slot.safeTake(s.getCount(), carried.getMaxStackSize() - carried.getCount(), player);
                        carried.grow(taken.getCount());
                    }
                }
            }
            case QUICK_CRAFT -> {
                // Dragging a stack over several slots is not part of the stand-in.
            }
        }
    }

    /** Left click (0) takes or puts the whole stack, right click (1) half or one. */
    private void pickup(Slot slot, int button, Player player) {
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty() && slot.mayPlace(carried)) {
                carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int amount = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                carried = slot.safeTake(amount, Integer.MAX_VALUE, player);
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack old = inSlot;
                    slot.setByPlayer(carried);
                    carried = old;
                    slot.onTake(player, old);
                }
            } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                ItemStack taken = slot.safeTake(inSlot.getCount(), carried.getMaxStackSize() - carried.getCount(), player);
                carried.grow(taken.getCount());
            }
        }
        slot.setChanged();
    }

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return true;
    }

    /** Moves the stack into slots start (incl.) to end (excl.): first onto equal stacks, then into one free slot. */
    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int n = 0; n < endIndex - startIndex && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverseDirection ? endIndex - 1 - n : startIndex + n);
                ItemStack have = slot.getItem();
                if (!have.isEmpty() && ItemStack.isSameItemSameComponents(stack, have)) {
                    int room = slot.getMaxStackSize(have) - have.getCount();
                    if (room > 0) {
                        int move = Math.min(room, stack.getCount());
                        stack.shrink(move);
                        have.grow(move);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        if (!stack.isEmpty()) {
            for (int n = 0; n < endIndex - startIndex; n++) {
                Slot slot = slots.get(reverseDirection ? endIndex - 1 - n : startIndex + n);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    slot.setChanged();
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }

    // ---- keeping the client copy in step ----

    /** Where the server copy sends its changes (set when a player opens the menu). */
    public void setSynchronizer(Consumer<Object> synchronizer) {
        // Only stores the target; Minecraft's setSynchronizer also sends the whole state at once,
        // so here broadcastFullState must follow.
        this.synchronizer = synchronizer;
    }

    /** Sends every slot, data slot and the carried stack that changed since the last call (none while a click is handled). */
    public void broadcastChanges() {
        if (suppressRemoteUpdates) return;
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (!ItemStack.matches(remoteSlots.get(i), now)) {
                remoteSlots.set(i, now.copy());
                send(new ClientboundContainerSetSlotPacket(containerId, incrementStateId(), i, now.copy()));
            }
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            int now = dataSlots.get(i).get();
            if (remoteData.get(i) != now) {
                remoteData.set(i, now);
                send(new ClientboundContainerSetDataPacket(containerId, i, now));
            }
        }
        if (!ItemStack.matches(remoteCarried, carried)) {
            remoteCarried = carried.copy();
            send(new ClientboundContainerSetSlotPacket(-1, incrementStateId(), -1, carried.copy()));
        }
    }

    /** Sends everything, as when the menu is opened. */
    public void broadcastFullState() {
        // Minecraft sends the opening state as one packet with all slots and the carried stack;
        // here each slot gets its own packet and state id, then broadcastChanges sends each data
        // slot not equal to Integer.MIN_VALUE, and the carried stack only if it is not empty.
        for (int i = 0; i < remoteSlots.size(); i++) remoteSlots.set(i, ItemStack.EMPTY);
        for (int i = 0; i < remoteData.size(); i++) remoteData.set(i, Integer.MIN_VALUE);
        remoteCarried = ItemStack.EMPTY;
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            remoteSlots.set(i, now.copy());
            send(new ClientboundContainerSetSlotPacket(containerId, incrementStateId(), i, now.copy()));
        }
        broadcastChanges();
    }

    private void send(Object packet) {
        if (synchronizer != null) synchronizer.accept(packet);
    }

    /** What the server believes the client shows in a slot. */
    public void setRemoteSlot(int slot, ItemStack stack) {
        remoteSlots.set(slot, stack.copy());
    }

    /** What the server believes the client carries. */
    public void setRemoteCarried(ItemStack stack) {
        remoteCarried = stack.copy();
    }

    public void suppressRemoteUpdates() {
        suppressRemoteUpdates = true;
    }

    public void resumeRemoteUpdates() {
        suppressRemoteUpdates = false;
    }

    /** Client side: a slot's content sent by the server. */
    public void setItem(int slotId, int stateId, ItemStack stack) {
        // A slot number out of range is ignored here; Minecraft's getSlot would throw.
        if (slotId >= 0 && slotId < slots.size()) slots.get(slotId).set(stack);
        this.stateId = stateId;
    }

    /** Client side: a data slot's value sent by the server. */
    public void setData(int id, int value) {
        dataSlots.get(id).set(value);
    }
}
