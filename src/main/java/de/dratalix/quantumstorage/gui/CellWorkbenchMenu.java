package de.dratalix.quantumstorage.gui;

import de.dratalix.quantumstorage.block.entity.CellWorkbenchBlockEntity;
import de.dratalix.quantumstorage.init.ModMenuTypes;
import de.dratalix.quantumstorage.item.StorageCardItem;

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
 * Menue der Karten-Werkbank: ein Kartenplatz, neun Festlegungs-Geistslots und
 * das Spielerinventar.
 */
public class CellWorkbenchMenu extends AbstractContainerMenu {

    /**
     * Menu slot 0 is the card slot and 1..9 are the ghost slots. clicked and quickMoveStack
     * depend on this order.
     */
    private static final int GHOST_START = 1;
    private static final int GHOST_END = GHOST_START + CellWorkbenchBlockEntity.FESTLEGUNGEN;

    /** Null on the client; the containers there are blank copies filled by slot sync. */
    private final CellWorkbenchBlockEntity bench;
    private final BlockPos pos;
    private final Container card;
    private final Container ghosts;

    public CellWorkbenchMenu(int windowId, Inventory playerInv, BlockPos pos) {
        super(ModMenuTypes.CELL_WORKBENCH_MENU.get(), windowId);
        this.pos = pos;

        CellWorkbenchBlockEntity found = null;
        if (!playerInv.player.level().isClientSide()
                && playerInv.player.level().getBlockEntity(pos) instanceof CellWorkbenchBlockEntity b) {
            found = b;
        }
        this.bench = found;
        this.card = bench != null ? bench.getCardSlot() : new SimpleContainer(1);
        this.ghosts = bench != null ? bench.getGhosts() : new SimpleContainer(CellWorkbenchBlockEntity.FESTLEGUNGEN);

        // Kartenplatz: nur Speicher-Karten, eine pro Platz.
        addSlot(new Slot(card, CellWorkbenchBlockEntity.SLOT_CARD, 20, 42) {
            @Override public boolean mayPlace(ItemStack stack) { return StorageCardItem.isCard(stack); }
            @Override public int getMaxStackSize() { return 1; }
        });

        // 9 Festlegungs-Geistslots im 3x3-Raster
        for (int i = 0; i < CellWorkbenchBlockEntity.FESTLEGUNGEN; i++) {
            addSlot(new GhostSlot(ghosts, i, 62 + (i % 3) * 18, 24 + (i / 3) * 18));
        }

        // Spielerinventar + Hotbar
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                addSlot(new Slot(playerInv, c + r * 9 + 9, 8 + c * 18, 100 + r * 18));
        for (int c = 0; c < 9; c++)
            addSlot(new Slot(playerInv, c, 8 + c * 18, 158));
    }

    /** Ob eine Speicher-Karte eingelegt ist; auf dem Client aus dem synchronisierten Kartenplatz. */
    public boolean hasCard() {
        return StorageCardItem.isCard(card.getItem(CellWorkbenchBlockEntity.SLOT_CARD));
    }

    /** Wie viele Sorten festgelegt sind (0 = nimmt alles an). */
    public int festgelegteSorten() {
        if (bench != null) return bench.festgelegteSorten();
        // The client counts the synced ghost slots.
        int n = 0;
        for (int i = 0; i < ghosts.getContainerSize(); i++) {
            if (!ghosts.getItem(i).isEmpty()) n++;
        }
        return n;
    }

    /** Serverseitig: den Inhalt der Karte als Festlegung uebernehmen. */
    public void uebernehmeInhalt() {
        if (bench != null) { bench.uebernehmeInhalt(); broadcastChanges(); }
    }

    /** Serverseitig: alle Festlegungen loeschen. */
    public void leeren() {
        if (bench != null) { bench.clearAll(); broadcastChanges(); }
    }

    @Override
    public void clicked(int slotId, int button, ClickType type, Player player) {
        // Geistslots behandeln wir selbst - der Rest geht an die normale Logik
        if (slotId >= GHOST_START && slotId < GHOST_END) {
            if (type == ClickType.PICKUP || type == ClickType.QUICK_MOVE) handleGhostClick(slotId - GHOST_START);
            return;
        }
        super.clicked(slotId, button, type, player);
    }

    private void handleGhostClick(int slot) {
        // The client ignores ghost clicks. The server applies them and syncs the result.
        if (bench == null) return;
        ItemStack carried = getCarried();
        // Mit Item auf dem Cursor: Sorte festlegen, das Item bleibt in der Hand.
        // Leerer Cursor: den Platz loeschen.
        if (!carried.isEmpty()) bench.setGhost(slot, carried);
        else bench.clearGhost(slot);
        broadcastChanges();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Geistslots sind nicht verschiebbar
        if (index >= GHOST_START && index < GHOST_END) return ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();

        if (index == 0) {
            // Karte ins Inventar, von hinten gefuellt.
            if (!moveItemStackTo(stack, GHOST_END, slots.size(), true)) return ItemStack.EMPTY;
        } else if (StorageCardItem.isCard(stack)) {
            // Vom Inventar nur Karten, und nur in den Kartenplatz.
            if (!moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
        } else {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        if (bench == null) return true;
        if (bench.isRemoved()) return false;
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
