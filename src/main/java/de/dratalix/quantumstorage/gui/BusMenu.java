/*
 * Builds the menu for a bus block. Slots 0..8 are filter ghost slots, then one upgrade-card slot
 * per tier, then 27 inventory and 9 hotbar slots. Fourteen data slots sync the nine stock counts,
 * redstone mode, filter capacity, target side, reachable slot count and priority. On the server
 * they read the BusBlockEntity; on the client they fill the mirrored fields the accessors return.
 * Ghost-slot clicks never move items: clicked routes them to handleGhostClick, which edits the
 * bus's filters and counts and broadcasts the result. The cycle methods act only where the block
 * entity exists, which is the server.
 */
package de.dratalix.quantumstorage.gui;

import de.dratalix.quantumstorage.block.entity.BusBlockEntity;
import de.dratalix.quantumstorage.init.ModMenuTypes;
import de.dratalix.quantumstorage.item.UpgradeCardItem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Bus-Menue: 9 Filter-Geistslots, Upgrade-Slots und Redstone-Steuerung. */
public class BusMenu extends AbstractContainerMenu {

    /**
     * Also the first upgrade-slot index. clicked and quickMoveStack treat indices below it as
     * ghost slots.
     */
    public static final int FILTER_SLOTS = 9;

    /**
     * Of these codes, only KIND_STORAGE is tested in this menu: it moves the inventory down and
     * enables usesPriority. The other kinds are only stored and returned by getKind.
     */
    public static final int KIND_IMPORT = 0;
    public static final int KIND_EXPORT = 1;
    public static final int KIND_REPAIR = 2;
    /** Speicher-Bus: zeigt zusaetzlich die Prioritaet. */
    public static final int KIND_STORAGE = 3;

    private final BusBlockEntity bus;
    private final BlockPos pos;
    private final int tier;
    private final int kind;
    private final boolean canStock;
    private final Container filterContainer;
    private final Container upgradeContainer;

    // Clientseite: gespiegelte Werte
    private final int[] clientStock = new int[FILTER_SLOTS];
    private int clientRedstone = 0;
    private int clientCapacity = 1;
    private int clientSide = 0;
    private int clientSlots = 0;
    private int clientPriority = 0;

    public BusMenu(int windowId, Inventory playerInv, int tier, int kind, boolean canStock, BlockPos pos) {
        super(ModMenuTypes.BUS_MENU.get(), windowId);
        this.pos = pos;
        // The tier is clamped to 1..5 and equals the number of upgrade slots. That makes the
        // upgrade range in quickMoveStack FILTER_SLOTS .. FILTER_SLOTS + tier.
        this.tier = Math.max(1, Math.min(5, tier));
        this.kind = kind;
        this.canStock = canStock;

        BusBlockEntity be = null;
        if (!playerInv.player.level().isClientSide()
                && playerInv.player.level().getBlockEntity(pos) instanceof BusBlockEntity b) be = b;
        this.bus = be;
        this.filterContainer = be != null ? be.getFilterContainer() : new SimpleContainer(FILTER_SLOTS);
        // On the client the placeholder upgrade container is sized to the tier so that every
        // CardSlot index exists.
        this.upgradeContainer = be != null ? be.getUpgradeContainer() : new SimpleContainer(this.tier);

        // 9 Filter-Geistslots
        for (int i = 0; i < FILTER_SLOTS; i++) {
            addSlot(new GhostSlot(filterContainer, i, 8 + i * 18, 30));
        }

        // Upgrade-Slots: einer pro Stufe
        for (int i = 0; i < this.tier; i++) {
            addSlot(new CardSlot(upgradeContainer, i, 8 + i * 18, 64));
        }

        // Spielerinventar + Hotbar
        int invY = kind == KIND_STORAGE ? 144 : 126;
        // invY is 144 for a storage bus and 126 otherwise. The hotbar sits 60 px below the first
        // inventory row.
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                addSlot(new Slot(playerInv, c + r * 9 + 9, 8 + c * 18, invY + r * 18));
        for (int c = 0; c < 9; c++)
            addSlot(new Slot(playerInv, c, 8 + c * 18, invY + 60));

        // 9 Stueckzahl-Werte
        for (int i = 0; i < FILTER_SLOTS; i++) {
            final int index = i;
            addDataSlot(new DataSlot() {
                @Override public int get() { return bus != null ? bus.stockAt(index) : clientStock[index]; }
                @Override public void set(int v) {
                    // Unlike the capacity, side and slot-count setters, this one writes through to
                    // the bus when one is present.
                    if (bus != null) bus.setStock(index, v); else clientStock[index] = v;
                }
            });
        }
        addDataSlot(new DataSlot() {
            @Override public int get() { return bus != null ? bus.getRedstoneMode() : clientRedstone; }
            @Override public void set(int v) {
                if (bus != null) bus.setRedstoneMode(v); else clientRedstone = v;
            }
        });
        addDataSlot(new DataSlot() {
            @Override public int get() { return bus != null ? bus.filterCapacity() : clientCapacity; }
            @Override public void set(int v) { if (bus == null) clientCapacity = v; }
        });
        addDataSlot(new DataSlot() {
            @Override public int get() { return bus != null ? bus.getTargetSide() : clientSide; }
            @Override public void set(int v) { if (bus == null) clientSide = v; }
        });
        addDataSlot(new DataSlot() {
            // The reachable-slot count is capped at 9999 before syncing.
            @Override public int get() { return bus != null ? Math.min(9999, bus.reachableSlots()) : clientSlots; }
            @Override public void set(int v) { if (bus == null) clientSlots = v; }
        });
        // Prioritaet wird um 2 verschoben uebertragen
        addDataSlot(new DataSlot() {
            @Override public int get() {
                // Priority is sent with 2 added, and the client subtracts 2 again. For example,
                // priority -1 travels as 1.
                return (bus != null ? bus.getPriority() : clientPriority) + 2;
            }
            @Override public void set(int v) {
                if (bus == null) clientPriority = v - 2;
            }
        });
    }

    public boolean usesPriority() { return kind == KIND_STORAGE; }
    public int priority() { return bus != null ? bus.getPriority() : clientPriority; }
    public void cyclePriority() {
        // broadcastChanges pushes the new value to the client at once instead of waiting for the
        // next sync.
        if (bus != null) { bus.cyclePriority(); broadcastChanges(); }
    }

    public int getTier() { return tier; }
    public int getKind() { return kind; }
    public boolean canStock() { return canStock; }
    public BlockPos getBusPos() { return pos; }
    public int stockAt(int slot) { return bus != null ? bus.stockAt(slot) : clientStock[slot]; }
    public int redstoneMode() { return bus != null ? bus.getRedstoneMode() : clientRedstone; }
    public int filterCapacity() { return bus != null ? bus.filterCapacity() : clientCapacity; }

    public void cycleRedstone() {
        if (bus != null) { bus.cycleRedstoneMode(); broadcastChanges(); }
    }

    public int targetSide() { return bus != null ? bus.getTargetSide() : clientSide; }
    public int reachableSlots() { return bus != null ? bus.reachableSlots() : clientSlots; }

    public void cycleSide() {
        if (bus != null) { bus.cycleTargetSide(); broadcastChanges(); }
    }

    @Override
    public void clicked(int slotId, int button, ClickType type, Player player) {
        // Geistslots behandeln wir selbst - der Rest geht an die normale Logik
        if (slotId >= 0 && slotId < FILTER_SLOTS) {
            handleGhostClick(slotId, button, type);
            return;
        }
        super.clicked(slotId, button, type, player);
    }

    private void handleGhostClick(int slot, int button, ClickType type) {
        // Nothing happens without a block entity, so the client changes nothing locally. The
        // server's result reaches the client through the broadcasts.
        if (bus == null) return;
        // Nur aktive Geistslots sind bedienbar
        if (slot >= bus.filterCapacity()) return;

        ItemStack carried = getCarried();

        // Mit Item auf dem Cursor: Filter-Slot belegen oder ersetzen
        if (!carried.isEmpty()) {
            // Sets or replaces the filter with the cursor item, and the cursor stack is left as it
            // is. With canStock, the carried count becomes the stock value; otherwise it is 0.
            bus.setFilterSlot(slot, carried, canStock ? carried.getCount() : 0);
            broadcastChanges();
            return;
        }

        // Leerer Cursor: Menge anpassen; Rechtsklick ohne Menge entfernt den Filter.
        // Shift-Klick aendert in 16er-Schritten.
        if (bus.filterAt(slot).isEmpty()) return;
        if (type != ClickType.PICKUP && type != ClickType.QUICK_MOVE) return;
        // Shift-click changes the count by 16, a plain click by 1. Example: a shift-left-click on
        // stock 5 gives 21.
        int step = type == ClickType.QUICK_MOVE ? 16 : 1;
        int current = bus.stockAt(slot);
        if (button == 0) { // Linksklick: plus
            if (canStock) bus.setStock(slot, current + step);
        } else {           // sonst: minus
            // Any button other than left lowers the count, not below 0. When the count is already
            // 0, or the bus cannot stock, the filter is removed instead. Example: stock 1 goes to
            // 0 on one right-click and the filter is cleared on the next.
            if (current > 0 && canStock) bus.setStock(slot, Math.max(0, current - step));
            else bus.clearFilterSlot(slot);
        }
        broadcastChanges();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Geistslots sind nicht verschiebbar
        if (index < FILTER_SLOTS) return ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();

        int upgradeStart = FILTER_SLOTS;
        int upgradeEnd = upgradeStart + tier;
        int playerStart = upgradeEnd;
        int playerEnd = slots.size();

        // Cards from the upgrade slots go to the player slots, hotbar first.
        if (index < upgradeEnd) {
            if (!moveItemStackTo(stack, playerStart, playerEnd, true)) return ItemStack.EMPTY;
        } else if (UpgradeCardItem.isCard(stack)) {
            if (!moveItemStackTo(stack, upgradeStart, upgradeEnd, false)) return ItemStack.EMPTY;
        } else {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // Same rule as the burner menu: the client copy is always valid, and the server requires
        // the bus to exist and the player to be within 8 blocks.
        if (bus == null) return true;
        if (bus.isRemoved()) return false;
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }

    /** Geistslot: nimmt nie echte Items auf. */
    private class GhostSlot extends Slot {
        GhostSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override public boolean mayPlace(ItemStack stack) { return false; }
        @Override public boolean mayPickup(Player player) { return false; }
        /**
         * Uses the menu's filterCapacity, which is synced on the client, so only the first
         * filterCapacity ghost slots are shown and clickable.
         */
        @Override public boolean isActive() { return getSlotIndex() < filterCapacity(); }
    }

    /** Upgrade-Slot: nur Upgrade-Karten, nur eine pro Slot. */
    private static class CardSlot extends Slot {
        CardSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override public boolean mayPlace(ItemStack stack) { return UpgradeCardItem.isCard(stack); }
        /**
         * Caps each upgrade slot at a single card, whatever the card's own stack size.
         */
        @Override public int getMaxStackSize() { return 1; }
    }
}
