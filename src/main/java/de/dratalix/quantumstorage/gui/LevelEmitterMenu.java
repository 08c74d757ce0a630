package de.dratalix.quantumstorage.gui;

import de.dratalix.quantumstorage.block.entity.LevelEmitterBlockEntity;
import de.dratalix.quantumstorage.init.ModMenuTypes;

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

/**
 * Menue des Waechters: ein Sortenplatz, Schwelle, Bestand, Regel und
 * Online-Status werden zum Client synchronisiert.
 */
public class LevelEmitterMenu extends AbstractContainerMenu {

    /**
     * Null on the client. Every getter then falls back to the client-side copies synced through
     * data slots.
     */
    private final LevelEmitterBlockEntity emitter;
    private final BlockPos pos;
    private final Container filter;

    private int clientThresholdLow = 0, clientThresholdHigh = 0;
    private int clientAmountLow = 0, clientAmountHigh = 0;
    private int clientMode = 0;
    private int clientOnline = 0;

    public LevelEmitterMenu(int windowId, Inventory playerInv, BlockPos pos) {
        super(ModMenuTypes.LEVEL_EMITTER_MENU.get(), windowId);
        this.pos = pos;

        LevelEmitterBlockEntity found = null;
        // Only the server looks up the block entity. The client gets a one-slot placeholder whose
        // content arrives through normal slot sync.
        if (!playerInv.player.level().isClientSide()
                && playerInv.player.level().getBlockEntity(pos) instanceof LevelEmitterBlockEntity e) {
            found = e;
        }
        this.emitter = found;
        this.filter = emitter != null ? emitter.getFilterContainer() : new SimpleContainer(1);

        // Waechter-Sorte - die einzige Slot-Reihe dieses Fensters.
        addSlot(new GhostSlot(filter, 0, 8, 30));

        // Spieler-Inventar (Y=108) und Hotbar (Y=168) - Standardformel.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory indexes 9 to 35; the hotbar below uses 0 to 8.
                addSlot(new Slot(playerInv, col + row * 9 + 9, 8 + col * 18, 108 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInv, col, 8 + col * 18, 168));
        }

        // Schwelle und Bestand je in zwei 16-Bit-Haelften, danach Regel und
        // Online-Status.
        addHalf(true, true);
        addHalf(true, false);
        addHalf(false, true);
        addHalf(false, false);
        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return emitter != null ? emitter.getMode() : clientMode;
            }

            @Override
            public void set(int value) {
                // Server values come from the emitter, so incoming values are kept only on the
                // client.
                if (emitter == null) {
                    clientMode = value;
                }
            }
        });
        // "Hat einen Controller gesehen" - der Unterschied zwischen "Netzwerk
        // kaputt" und "im Netz ist halt kein Strom" ist im Bildschirm sonst
        // blind.
        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return emitter != null ? (emitter.wasOnline() ? 1 : 0) : clientOnline;
            }

            @Override
            public void set(int value) {
                if (emitter == null) {
                    clientOnline = value;
                }
            }
        });
    }

    /** Halbierte 32-Bit-Synchronisation (DataSlots kommen nur als Shorts an). */
    private void addHalf(boolean threshold, boolean low) {
        // Example: 70000 = 65536 + 4464 is sent as a low half of 4464 and a high half of 1.
        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                long value = emitter == null ? 0 : (threshold ? emitter.getThreshold()
                        : Math.max(0, emitter.getLastAmount()));
                return low ? (int) (value & 0xFFFF) : (int) ((value >>> 16) & 0xFFFF);
            }

            @Override
            public void set(int value) {
                if (emitter != null) {
                    return;
                }
                // The mask undoes sign extension of the short. A half of 0xFFFF arriving as -1
                // becomes 65535 again.
                int half = value & 0xFFFF;
                if (threshold) {
                    if (low) {
                        clientThresholdLow = half;
                    } else {
                        clientThresholdHigh = half;
                    }
                } else if (low) {
                    clientAmountLow = half;
                } else {
                    clientAmountHigh = half;
                }
            }
        });
    }

    public BlockPos getEmitterPos() {
        return pos;
    }

    public int threshold() {
        // The int shift restores a negative threshold too, because the high half carries its sign
        // bit.
        return emitter != null ? emitter.getThreshold() : (clientThresholdHigh << 16) | clientThresholdLow;
    }

    public long amount() {
        // The cast to long keeps a high half of 0x8000 or more from turning the amount negative.
        return emitter != null ? emitter.getLastAmount()
                : ((long) clientAmountHigh << 16) | clientAmountLow;
    }

    public int mode() {
        return emitter != null ? emitter.getMode() : clientMode;
    }

    /** Ob der Waechter zuletzt ein Netz gesehen hat. */
    public boolean online() {
        return emitter != null ? emitter.wasOnline() : clientOnline != 0;
    }

    /** Gibt der Waechter hier gerade ein Signal? */
    public boolean signalOn() {
        // No signal without a network or without a chosen item.
        if (!online() || slots.get(0).getItem().isEmpty()) {
            return false;
        }
        // Regel 1: Signal, wenn genug da ist; sonst, wenn zu wenig da ist.
        return mode() == 1
                ? amount() >= threshold()
                : amount() < threshold();
    }

    /** Serverseitig: Regel umschalten und den Client benachrichtigen. */
    public void cycleMode() {
        if (emitter == null) {
            return;
        }
        emitter.cycleMode();
        // Pushes the new values at once instead of waiting for the next regular sync.
        broadcastChanges();
    }

    /** Serverseitig: Schwelle um {@code delta} schieben. */
    public void addThreshold(int delta) {
        if (emitter == null) {
            return;
        }
        emitter.addThreshold(delta);
        broadcastChanges();
    }

    @Override
    public void clicked(int slotIndex, int button, ClickType input, Player player) {
        // Slot 0 ist Attrappe: der Cursor bestimmt, was beobachtet wird.
        if (slotIndex == 0) {
            // On the client nothing is predicted. The filter shown updates from the server's slot
            // sync.
            if (emitter == null) {
                return;
            }
            // The cursor stack is only read, never taken. An empty cursor clears the filter with a
            // click of any button except the left one.
            ItemStack carried = getCarried();
            if (!carried.isEmpty()) {
                emitter.setFilter(carried);
            } else if (button != 0 && (input == ClickType.PICKUP || input == ClickType.QUICK_MOVE)) {
                emitter.setFilter(ItemStack.EMPTY);
            }
            broadcastChanges();
            return;
        }
        super.clicked(slotIndex, button, input, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-click moves nothing in this menu.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // The client always stays open. The server closes the menu once the block is gone or the
        // player is more than 8 blocks (64 = 8 squared) from its centre.
        if (emitter == null) {
            return true;
        }
        if (emitter.isRemoved()) {
            return false;
        }
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }

    /** Slot, der nur Abbild ist: kein Wegnehmen, kein Reinlegen. */
    private static class GhostSlot extends Slot {
        GhostSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        /**
         * Refusing place and pickup keeps generic click handling from moving real items into or
         * out of the filter slot.
         */
        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public boolean mayPickup(Player player) {
            return false;
        }
    }
}
