package de.dratalix.quantumstorage.gui;

import de.dratalix.quantumstorage.block.entity.InterfaceBlockEntity;
import de.dratalix.quantumstorage.init.ModMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Menue der Schnittstelle: neun Vorgabe-Geistslots oben, die neun echten
 * Faecher darunter und das Spielerinventar.
 */
public class InterfaceMenu extends AbstractContainerMenu {

    /**
     * Menu slots 0..8 are the ghost Vorgabe slots and 9..17 the real Lager slots. clicked and
     * quickMoveStack depend on this order.
     */
    private static final int VORGABE_END = InterfaceBlockEntity.FAECHER;
    private static final int LAGER_END = VORGABE_END + InterfaceBlockEntity.FAECHER;

    /** Null on the client; the containers there are blank copies filled by slot sync. */
    private final InterfaceBlockEntity schnittstelle;
    private final BlockPos pos;
    private final Container vorgabe;
    private final Container lager;

    public InterfaceMenu(int windowId, Inventory playerInv, BlockPos pos) {
        super(ModMenuTypes.INTERFACE_MENU.get(), windowId);
        this.pos = pos;

        InterfaceBlockEntity found = null;
        if (!playerInv.player.level().isClientSide()
                && playerInv.player.level().getBlockEntity(pos) instanceof InterfaceBlockEntity be) {
            found = be;
        }
        this.schnittstelle = found;
        this.vorgabe = schnittstelle != null ? schnittstelle.getVorgabe() : new SimpleContainer(InterfaceBlockEntity.FAECHER);
        this.lager = schnittstelle != null ? schnittstelle.getLager() : new SimpleContainer(InterfaceBlockEntity.FAECHER);

        // 9 Vorgabe-Geistslots
        for (int i = 0; i < InterfaceBlockEntity.FAECHER; i++) {
            addSlot(new GhostSlot(vorgabe, i, 8 + i * 18, 26));
        }
        // 9 echte Faecher
        for (int i = 0; i < InterfaceBlockEntity.FAECHER; i++) {
            addSlot(new Slot(lager, i, 8 + i * 18, 62));
        }

        // Spielerinventar + Hotbar
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                addSlot(new Slot(playerInv, c + r * 9 + 9, 8 + c * 18, 96 + r * 18));
        for (int c = 0; c < 9; c++)
            addSlot(new Slot(playerInv, c, 8 + c * 18, 154));
    }

    /** Wie viele Vorgabe-Zeilen belegt sind (0 = alles wandert ins Netz). */
    public int vorgabeSorten() {
        if (schnittstelle != null) return schnittstelle.vorgabeSorten();
        // The client counts the synced ghost slots.
        int n = 0;
        for (int i = 0; i < vorgabe.getContainerSize(); i++) {
            if (!vorgabe.getItem(i).isEmpty()) n++;
        }
        return n;
    }

    @Override
    public void clicked(int slotId, int button, ClickType type, Player player) {
        // Geistslots behandeln wir selbst - der Rest geht an die normale Logik
        if (slotId >= 0 && slotId < VORGABE_END) {
            if (type == ClickType.PICKUP || type == ClickType.QUICK_MOVE) handleGhostClick(slotId);
            return;
        }
        super.clicked(slotId, button, type, player);
    }

    private void handleGhostClick(int slot) {
        // The client ignores ghost clicks. The server applies them and syncs the result.
        if (schnittstelle == null) return;
        ItemStack carried = getCarried();
        // Mit Stapel auf dem Cursor: seine Anzahl ist die Sollmenge, der Stapel bleibt in der Hand.
        // Leerer Cursor: die Zeile streichen.
        if (!carried.isEmpty()) schnittstelle.setVorgabe(slot, carried);
        else schnittstelle.clearVorgabe(slot);
        broadcastChanges();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Geistslots sind nicht verschiebbar
        if (index < VORGABE_END) return ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();

        if (index < LAGER_END) {
            // Aus den Faechern ins Inventar, von hinten gefuellt.
            if (!moveItemStackTo(stack, LAGER_END, slots.size(), true)) return ItemStack.EMPTY;
        } else {
            // Vom Inventar nur in die Faecher.
            if (!moveItemStackTo(stack, VORGABE_END, LAGER_END, false)) return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        if (schnittstelle == null) return true;
        if (schnittstelle.isRemoved()) return false;
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }

    /** Geistslot: nimmt nie echte Items auf. */
    private static class GhostSlot extends Slot {
        GhostSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override public boolean mayPlace(ItemStack stack) { return false; }
        @Override public boolean mayPickup(Player player) { return false; }
    }
}
