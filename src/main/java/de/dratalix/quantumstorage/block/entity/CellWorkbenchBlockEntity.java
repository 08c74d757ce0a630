package de.dratalix.quantumstorage.block.entity;

import de.dratalix.quantumstorage.api.IStatusProvider;
import de.dratalix.quantumstorage.api.storage.StorageCardData;
import de.dratalix.quantumstorage.api.storage.StorageKey;
import de.dratalix.quantumstorage.init.ModBlockEntities;
import de.dratalix.quantumstorage.item.StorageCardItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Die Karten-Werkbank. Sie hält:
 * <ul>
 *   <li>Einen Karteneinschub für eine Storage Card.</li>
 *   <li>9 Example-Slots, die als Partition auf die Karte geschrieben werden. Sie hier
 *       zu setzen legt die Sorte nur FEST, es werden keine Items bewegt.</li>
 * </ul>
 * Ohne Festlegung nimmt die Karte alles an; mit Festlegung nur die gesetzten Sorten.
 */
public class CellWorkbenchBlockEntity extends BlockEntity implements IStatusProvider {

    /** Slot für die Karte. */
    public static final int SLOT_CARD = 0;
    /** Anzahl der Example-Slots. */
    public static final int FESTLEGUNGEN = 9;

    /**
     * Putting a card in or taking one out reloads the grid from the card's partition, unless the
     * workbench is writing to the card itself.
     */
    private final SimpleContainer cardSlot = new SimpleContainer(1) {
        @Override
        public void setChanged() {
            super.setChanged();
            if (!schreibtGerade) leseVonKarte();
            CellWorkbenchBlockEntity.this.setChanged();
        }
    };

    private final SimpleContainer ghosts = new SimpleContainer(FESTLEGUNGEN);

    /** Sperrt {@link #leseVonKarte()}, solange selbst auf die Karte geschrieben wird. */
    private boolean schreibtGerade = false;

    public CellWorkbenchBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CELL_WORKBENCH_BE.get(), pos, state);
    }

    // ===================== Container (fuer Menu/Client-Sync) =====================

    public SimpleContainer getCardSlot() {
        return cardSlot;
    }

    public SimpleContainer getGhosts() {
        return ghosts;
    }

    public ItemStack getCard() {
        return cardSlot.getItem(SLOT_CARD);
    }

    public ItemStack ghostAt(int slot) {
        // A slot out of range returns EMPTY instead of throwing.
        return slot >= 0 && slot < FESTLEGUNGEN ? ghosts.getItem(slot) : ItemStack.EMPTY;
    }

    // ===================== Mengenleiste =====================

    /** Legt die Sorte fest, ohne ein Item zu bewegen. Im Raster liegt nur eine Kopie mit Menge 1. */
    public void setGhost(int slot, ItemStack stack) {
        if (slot < 0 || slot >= FESTLEGUNGEN) return;
        // Only a copy with count 1 is stored, so the stack passed in is never consumed or changed.
        ghosts.setItem(slot, stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1));
        schreibeAufKarte();
    }

    public void clearGhost(int slot) {
        setGhost(slot, ItemStack.EMPTY);
    }

    public void clearAll() {
        for (int i = 0; i < FESTLEGUNGEN; i++) ghosts.setItem(i, ItemStack.EMPTY);
        schreibeAufKarte();
    }

    /** Übernimmt den vorhandenen Inhalt der Karte als Example-Slots (aufs Raster passend). */
    public void uebernehmeInhalt() {
        ItemStack karte = getCard();
        if (level == null || !StorageCardItem.isCard(karte)) return;
        StorageCardData data = StorageCardItem.readData(karte, level.registryAccess());
        // Auf das Raster passen: die ersten 9 vorhandenen Sorten.
        int i = 0;
        for (int s = 0; s < FESTLEGUNGEN; s++) ghosts.setItem(s, ItemStack.EMPTY);
        // The first 9 keys in getContents' iteration order become the partition. Any further sorts
        // are dropped from it.
        for (StorageKey key : data.getContents().keySet()) {
            if (i >= FESTLEGUNGEN) break;
            ghosts.setItem(i++, key.toStack(1));
        }
        schreibeAufKarte();
    }

    private void schreibeAufKarte() {
        // The workbench is marked changed before the checks, so grid edits persist even with no
        // card or on the client, where nothing is written.
        setChanged();
        ItemStack karte = getCard();
        if (level == null || level.isClientSide() || !StorageCardItem.isCard(karte)) return;
        HolderLookup.Provider registries = level.registryAccess();
        StorageCardData data = StorageCardItem.readData(karte, registries);
        List<StorageKey> partition = new ArrayList<>();
        for (int i = 0; i < FESTLEGUNGEN; i++) {
            ItemStack g = ghosts.getItem(i);
            if (!g.isEmpty()) partition.add(StorageKey.fromStack(g));
        }
        // An empty list means no sort is fixed and the card accepts everything.
        data.setPartition(partition);
        // setChanged() des Inventars würde leseVonKarte() erneut triggern - unterbinden.
        schreibtGerade = true;
        StorageCardItem.writeData(karte, data, registries);
        schreibtGerade = false;
    }

    private void leseVonKarte() {
        ItemStack karte = getCard();
        if (level == null || level.isClientSide()) return;
        // Grid zeigt die eigene Auswahl, nicht den Kartengehalt - daher nur die
        // Partition uebernehmen (= welche Sorten festgelegt sind).
        for (int i = 0; i < FESTLEGUNGEN; i++) ghosts.setItem(i, ItemStack.EMPTY);
        if (!StorageCardItem.isCard(karte)) return;
        StorageCardData data = StorageCardItem.readData(karte, level.registryAccess());
        int i = 0;
        for (StorageKey key : data.getPartition()) {
            if (i >= FESTLEGUNGEN) break;
            ghosts.setItem(i++, key.toStack(1));
        }
    }

    /** Wie viele Sorten sind festgelegt? (0 = nimmt alles an) */
    public int festgelegteSorten() {
        int n = 0;
        for (int i = 0; i < FESTLEGUNGEN; i++) {
            if (!ghosts.getItem(i).isEmpty()) n++;
        }
        return n;
    }

    // ===================== IStatusProvider =====================

    @Override
    public Component getStatusMessage() {
        ItemStack karte = getCard();
        if (!StorageCardItem.isCard(karte)) {
            return Component.literal("§b[Karten-Werkbank]§r Keine Karte eingelegt.");
        }
        int festgelegt = festgelegteSorten();
        return Component.literal("§b[Karten-Werkbank]§r Karte: §e"
                + karte.getHoverName().getString()
                + " §r| Festgelegt: §e" + festgelegt + "§7/" + FESTLEGUNGEN
                + (festgelegt == 0 ? " §7(nimmt alles an)" : ""));
    }

    // ===================== NBT =====================

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (!getCard().isEmpty()) {
            tag.put("Card", getCard().save(registries));
        }
        CompoundTag geister = new CompoundTag();
        for (int i = 0; i < FESTLEGUNGEN; i++) {
            if (!ghosts.getItem(i).isEmpty()) {
                geister.put("Slot_" + i, ghosts.getItem(i).save(registries));
            }
        }
        // "Ghosts" is always written, even when empty. Slots missing from it load as EMPTY.
        tag.put("Ghosts", geister);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Guard, damit das Setzen der Karte beim Laden leseVonKarte() nicht auslöst.
        schreibtGerade = true;
        cardSlot.setItem(SLOT_CARD, tag.contains("Card")
                ? ItemStack.parse(registries, tag.getCompound("Card")).orElse(ItemStack.EMPTY)
                : ItemStack.EMPTY);
        schreibtGerade = false;
        CompoundTag geister = tag.getCompound("Ghosts");
        for (int i = 0; i < FESTLEGUNGEN; i++) {
            ghosts.setItem(i, geister.contains("Slot_" + i)
                    ? ItemStack.parse(registries, geister.getCompound("Slot_" + i)).orElse(ItemStack.EMPTY)
                    : ItemStack.EMPTY);
        }
    }
}
