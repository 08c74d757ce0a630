/*
 * Holds the slots and synced values of the I/O port window on both sides. On the server it wraps
 * the block entity's container and reads mode and last moved count from it; on the client, where
 * no entity is looked up, a six-place SimpleContainer and two int fields receive the synced
 * values. Slots are added in a fixed order, three card places, three output places, 27 inventory
 * and 9 hotbar slots, and quickMoveStack's index ranges depend on that order. cycleMode and
 * stillValid only have an effect where the entity is present.
 */
package de.dratalix.quantumstorage.gui;

import de.dratalix.quantumstorage.block.entity.IoPortBlockEntity;
import de.dratalix.quantumstorage.init.ModMenuTypes;
import de.dratalix.quantumstorage.item.StorageCardItem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Container des Ein-/Ausgabeports: Karten rein, Ausgabe raus, Anzeige. */
public class IoPortMenu extends AbstractContainerMenu {

    /**
     * Null on the client; every accessor branches on it.
     */
    private final IoPortBlockEntity port;
    private final BlockPos pos;
    /**
     * Six places: 0 to 2 for cards, 3 to 5 for output.
     */
    private final Container items;
    // Client-Seite ohne Entity - die Daten-Slots brauchen Werte.
    private int clientMode = 0;
    private int clientMoved = 0;

    /** Auf dem Server mit echter Entity, auf dem Client ohne. */
    public IoPortMenu(int windowId, Inventory playerInv, BlockPos pos) {
        super(ModMenuTypes.IO_PORT_MENU.get(), windowId);
        this.pos = pos;
        IoPortBlockEntity found = null;
        // The lookup only runs on the logical server, so a client-side menu always gets a null
        // port.
        if (!playerInv.player.level().isClientSide()
                && playerInv.player.level().getBlockEntity(pos) instanceof IoPortBlockEntity be) {
            found = be;
        }
        this.port = found;
        this.items = port != null ? port.getContainer()
                : new SimpleContainer(6);

        // Karten links, Ausgabe rechts - man sieht sofort, was rein und was raus kommt.
        for (int i = 0; i < 3; i++) {
            // Platz 0..2 nehmen nur Speicher-Karten.
            this.addSlot(new Slot(items, 0 + i, 26, 30 + i * 18) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    // Card places accept only what StorageCardItem.isCard approves; taking items
                    // out is not restricted.
                    return StorageCardItem.isCard(stack);
                }
            });
        }
        for (int i = 0; i < 3; i++) {
            // Platz 3..5 sind reine Ausgabe.
            this.addSlot(new Slot(items, 3 + i, 134, 30 + i * 18) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    // Refusing every insert, by hand or by shift-click, means players can only
                    // take from the output places.
                    return false;
                }
            });
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35 are the main rows and 0 to 8 the hotbar; they become
                // menu slots 6 to 32 and 33 to 41.
                this.addSlot(new Slot(playerInv, col + row * 9 + 9, 8 + col * 18, 100 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            this.addSlot(new Slot(playerInv, col, 8 + col * 18, 158));
        }

        // Data slots sync by order, so both sides must add the mode before the moved count; get
        // reads the entity on the server, and set only writes the client fields, so it never
        // alters the entity.
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return port != null ? port.getMode() : clientMode;
            }
            @Override
            public void set(int value) {
                if (port == null) {
                    clientMode = value;
                }
            }
        });
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return port != null ? port.getLastMoved() : clientMoved;
            }
            @Override
            public void set(int value) {
                if (port == null) {
                    clientMoved = value;
                }
            }
        });
    }

    /**
     * Same fallback as the data slot, so screen code gets the synced value on the client.
     */
    public int getMode() {
        return port != null ? port.getMode() : clientMode;
    }

    public int getLastMoved() {
        return port != null ? port.getLastMoved() : clientMoved;
    }

    public String modeName() {
        return IoPortBlockEntity.modeName(getMode());
    }

    /** Wechselt den Betrieb; wirkt nur dort, wo die Entity vorliegt. */
    public void cycleMode() {
        // Client copies do nothing here; the call must run on the server menu to reach the entity.
        if (port != null) {
            port.cycleMode();
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack inSlot = slot.getItem();
        // The copy of the untouched stack is returned to signal that something moved;
        // ItemStack.EMPTY ends the shift-click.
        ItemStack copy = inSlot.copy();

        int eigene = 6; // 3 Karten + 3 Ausgaben
        if (index < eigene) {
            // eigene Plaetze -> ins Spieler-Inventar
            if (!this.moveItemStackTo(inSlot, eigene, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else {
            // vom Spieler-Inventar nur Karten, und nur in die Karten-Plaetze.
            if (!StorageCardItem.isCard(inSlot)) {
                return ItemStack.EMPTY;
            }
            if (!this.moveItemStackTo(inSlot, 0, 3, false)) {
                return ItemStack.EMPTY;
            }
        }
        // An emptied slot is cleared, a partly moved one only marked as changed.
        if (inSlot.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        if (port == null) {
            // Client menus never close themselves here; the server decides.
            return true;
        }
        if (port.isRemoved()) {
            return false;
        }
        // Squared distance from the block centre, so 64 allows 8 blocks: 8.0 blocks away gives 64
        // and stays valid, 8.1 gives 65.61 and closes.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }
}
