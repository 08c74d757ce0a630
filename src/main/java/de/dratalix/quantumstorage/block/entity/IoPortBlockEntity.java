/*
 * Moves storage-card contents between cards in this block and the storage network it is part of.
 * Slots 0 to 2 hold cards waiting to be worked and slots 3 to 5 receive finished cards. On every
 * fifth server tick, serverTick calls burst, which shares a budget of 256 items across the input
 * slots in order. For each card, workOn picks emptyCard or fillCard by the current mode, writes
 * the changed card data back and hands a finished card to moveToOut. The mode and all six slots go
 * to NBT, while the scan cursor and lastMoved live only in memory.
 */
package de.dratalix.quantumstorage.block.entity;

import de.dratalix.quantumstorage.api.IStatusProvider;
import de.dratalix.quantumstorage.api.storage.StorageCardData;
import de.dratalix.quantumstorage.api.storage.StorageKey;
import de.dratalix.quantumstorage.init.ModBlockEntities;
import de.dratalix.quantumstorage.item.StorageCardItem;
import de.dratalix.quantumstorage.network.INetworkNode;
import de.dratalix.quantumstorage.network.NetworkManager;
import de.dratalix.quantumstorage.network.StorageNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class IoPortBlockEntity extends BlockEntity implements INetworkNode, IStatusProvider {

    /**
     * MODE_LEEREN moves card contents into the network, and MODE_FUELLEN fills the card from the
     * network; modeName gives the matching labels.
     */
    public static final int MODE_LEEREN = 0;
    public static final int MODE_FUELLEN = 1;

    /**
     * The input range 0 to 2 is the one burst and cardsWaiting walk, and the output range 3 to 5
     * is the one moveToOut searches.
     */
    public static final int EIN_START = 0;
    public static final int EIN_ANZAHL = 3;
    public static final int AUS_START = 3;
    public static final int AUS_ANZAHL = 3;

    public static final int PLAETZE = 6;

    /**
     * TAKT sets how many ticks pass between bursts, PRO_SCHUB caps the items one burst moves
     * across all cards, and FENSTER caps how many entry ids one fillCard call visits.
     */
    private static final int TAKT = 5;
    private static final int PRO_SCHUB = 256;
    private static final int FENSTER = 96;

    private final SimpleContainer items = new SimpleContainer(PLAETZE);
    private int mode = MODE_LEEREN;
    /**
     * scan is the fill cursor over the network's entry ids, and lastMoved is the total of the last
     * burst, shown in the status line.
     */
    private int scan = 0;
    private int lastMoved = 0;

    public IoPortBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.IO_PORT_BE.get(), pos, state);
    }

    public SimpleContainer getContainer() {
        return items;
    }

    public int getMode() {
        return mode;
    }

    public int getLastMoved() {
        return lastMoved;
    }

    public void cycleMode() {
        // Only LEEREN switches to FUELLEN; every other value, including FUELLEN, switches to
        // LEEREN.
        mode = (mode == MODE_LEEREN) ? MODE_FUELLEN : MODE_LEEREN;
        setChanged();
    }

    public static String modeName(int mode) {
        return mode == MODE_FUELLEN ? "Netz auf Karte" : "Karte ins Netz";
    }

    @Override
    public String getNodeType() {
        return "io_port";
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Network membership is managed on the server only.
        if (level != null && !level.isClientSide()) {
            NetworkManager.onNodeAdded(level, worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        // The node is unregistered from the manager before the base class marks the entity
        // removed.
        if (level != null && !level.isClientSide()) {
            NetworkManager.onNodeRemoved(level, worldPosition, this);
        }
        super.setRemoved();
    }

    // --- Arbeit -----------------------------------------------------------

    public static void serverTick(Level level, BlockPos pos, BlockState state, IoPortBlockEntity be) {
        // burst runs only when the game time is a multiple of 5, for example at ticks 100, 105 and
        // 110.
        if (level.getGameTime() % TAKT != 0) {
            return;
        }
        be.burst();
    }

    /** Arbeitet alle Karten einmal ab, begrenzt nach oben. Liefert Stueckzahl. */
    public int burst() {
        // On the client, or without a level, nothing is moved and lastMoved is left unchanged.
        if (level == null || level.isClientSide()) {
            return 0;
        }
        StorageNetwork network = NetworkManager.networkAt(level, worldPosition);
        // A missing or offline network resets lastMoved to 0, so the status line shows nothing
        // moved.
        if (network == null || !network.isOnline()) {
            lastMoved = 0;
            return 0;
        }
        // Each input slot gets what the earlier slots left over. For example, if slot 0 moves 200,
        // slot 1 gets 56, and if that uses it up, slot 2 is skipped by the loop condition.
        int budget = PRO_SCHUB;
        for (int i = EIN_START; i < EIN_START + EIN_ANZAHL && budget > 0; i++) {
            budget -= workOn(i, network, budget);
        }
        // The amount moved is the starting budget minus what is left, for example 256 − 56 = 200.
        lastMoved = PRO_SCHUB - budget;
        return lastMoved;
    }

    private int workOn(int slot, StorageNetwork network, int budget) {
        // Slots without a card are skipped and use none of the budget.
        ItemStack stack = items.getItem(slot);
        if (!StorageCardItem.isCard(stack)) {
            return 0;
        }
        HolderLookup.Provider registries = level.registryAccess();
        StorageCardData data = StorageCardItem.readData(stack, registries);
        int moved = (mode == MODE_LEEREN)
                ? emptyCard(data, network, budget)
                : fillCard(data, network, budget);
        // Card data is written back to the stack only when something moved.
        if (moved > 0) {
            StorageCardItem.writeData(stack, data, registries);
            setChanged();
        }
        // Whether the card is finished is checked even when nothing moved, so a card that is
        // already empty (emptying mode) or already full (filling mode) goes straight to the
        // output. If the output is full, the card stays and is checked again on the next burst.
        boolean fertig = (mode == MODE_LEEREN) ? data.isEmpty() : (data.getFreeSU() <= 0);
        if (fertig) {
            moveToOut(slot);
        }
        return moved;
    }

    /** Nimmt im Rahmen des Budgets Inhalt aus der Karte und legt ihn ins Netz. */
    private int emptyCard(StorageCardData data, StorageNetwork network, int budget) {
        if (data.isEmpty()) {
            return 0;
        }
        int moved = 0;
        // The entries are copied into a list first, so the loop does not walk the card's own map
        // while extract and insert change the card.
        List<Map.Entry<StorageKey, Long>> sorten = new ArrayList<>(data.getContents().entrySet());
        for (Map.Entry<StorageKey, Long> eintrag : sorten) {
            if (budget - moved <= 0) {
                break;
            }
            StorageKey key = eintrag.getKey();
            // The chunk is the smallest of the remaining budget, the stored amount and the item's
            // maximum stack size. For example, with a budget of 256, 200 already moved, 1000
            // stored and a stack size of 64, the chunk is 56.
            int chunk = (int) Math.min(Math.min(budget - moved, eintrag.getValue()), key.maxStackSize());
            if (chunk <= 0) {
                continue;
            }
            long genommen = data.extract(key, chunk);
            if (genommen <= 0) {
                continue;
            }
            // The network returns whatever it could not take. That rest goes back into the card,
            // only the accepted part is counted, and the loop stops because the network is taking
            // no more.
            ItemStack rest = network.insert(key.toStack((int) genommen));
            if (!rest.isEmpty()) {
                data.insert(key, rest.getCount()); // Netz nimmt nicht mehr auf: zurueck
            }
            // For example, if 56 were taken and 20 came back, 36 are counted as moved.
            int abgelegt = (int) genommen - rest.getCount();
            moved += abgelegt;
            if (!rest.isEmpty()) {
                break;
            }
        }
        return moved;
    }

    /** Fuellt die Karte ueber den Walking-Cursor aus dem Netz. */
    private int fillCard(StorageCardData data, StorageNetwork network, int budget) {
        if (data.getFreeSU() <= 0) {
            return 0;
        }
        int moved = 0;
        // Clamping to at least 1 keeps the wrap check meaningful: with a value of 1, scan falls
        // back to 0 on every step.
        int naechsteId = Math.max(1, network.getNextEntryId());
        // Each attempt visits one id, so a network with more than 96 ids is covered over several
        // bursts.
        for (int versuch = 0; versuch < FENSTER && moved < budget; versuch++) {
            // The cursor persists between bursts but is not saved, so it restarts at 0 after a
            // load. It is advanced before use, so it covers the ids 0 to naechsteId - 1.
            scan++;
            if (scan >= naechsteId) {
                scan = 0;
            }
            // Ids with no key, or with no stock in the network, are skipped but still use up one
            // of the 96 attempts.
            StorageKey key = network.keyOf(scan);
            if (key == null) {
                continue;
            }
            long vorhanden = network.getAmount(key);
            if (vorhanden <= 0) {
                continue;
            }
            // The request is capped by the remaining budget, the network's stock and the stack
            // size, and then cut to what the card can take.
            long passt = data.canInsert(key, Math.min(Math.min(budget - moved, vorhanden), key.maxStackSize()));
            if (passt <= 0) {
                continue;
            }
            // Whatever the card does not accept out of what was extracted is inserted back into
            // the network, and only the amount the card accepted is counted.
            ItemStack geholt = network.extract(key, (int) passt);
            if (!geholt.isEmpty()) {
                long abgelegt = data.insert(key, geholt.getCount());
                if (abgelegt < geholt.getCount()) {
                    network.insert(key.toStack((int) (geholt.getCount() - abgelegt))); // Rest zurueck
                }
                moved += (int) abgelegt;
            }
        }
        return moved;
    }

    /**
     * Puts the card into the first empty output slot and clears its input slot. It returns false
     * when the input slot is empty or all output slots are taken.
     */
    private boolean moveToOut(int slot) {
        ItemStack stack = items.getItem(slot);
        if (stack.isEmpty()) {
            return false;
        }
        for (int i = AUS_START; i < AUS_START + AUS_ANZAHL; i++) {
            if (items.getItem(i).isEmpty()) {
                items.setItem(i, stack);
                items.setItem(slot, ItemStack.EMPTY);
                setChanged();
                return true;
            }
        }
        return false; // Ausgang voll: Karte bleibt stehen
    }

    /**
     * Counts the input slots holding a card, from 0 to 3, for the status line.
     */
    public int cardsWaiting() {
        int n = 0;
        for (int i = EIN_START; i < EIN_START + EIN_ANZAHL; i++) {
            if (StorageCardItem.isCard(items.getItem(i))) {
                n++;
            }
        }
        return n;
    }

    // --- Status & Schraubenschluessel ---------------------------------------

    @Override
    public Component getStatusMessage() {
        // The network state has three outcomes: no network, a network without power, or an online
        // network.
        StorageNetwork network = level == null ? null : NetworkManager.networkAt(level, worldPosition);
        String netz = (network == null) ? "§ckein Netz"
                : (network.isOnline() ? "§aam Netz" : "§ckein Strom");
        return Component.literal("§b[Ein-/Ausgabe-Schleuse]§r Richtung: §e" + modeName(mode)
                + " §r| " + netz
                + " §r| Karten im Eingang: §e" + cardsWaiting() + "§7/" + EIN_ANZAHL
                + " §r| letzter Schub: §e" + lastMoved + " Stueck");
    }

    @Override
    public Component onWrenchAdjust() {
        // On the client this returns null; on the server it switches the direction and reports the
        // new one.
        if (level == null || level.isClientSide()) {
            return null;
        }
        cycleMode();
        return Component.literal("§b[Ein-/Ausgabe-Schleuse]§r Richtung: §e" + modeName(mode));
    }

    // --- NBT ---------------------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Only non-empty slots are written, each under its own "Slot_" key inside "Inventory".
        tag.putInt("Mode", mode);
        CompoundTag invTag = new CompoundTag();
        for (int i = 0; i < PLAETZE; i++) {
            if (!items.getItem(i).isEmpty()) {
                invTag.put("Slot_" + i, items.getItem(i).save(registries));
            }
        }
        tag.put("Inventory", invTag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Any saved value other than FUELLEN, including a missing key (read as 0), loads as
        // LEEREN.
        mode = tag.getInt("Mode") == MODE_FUELLEN ? MODE_FUELLEN : MODE_LEEREN;
        CompoundTag invTag = tag.getCompound("Inventory");
        // Every slot is set, and a slot missing from the tag becomes empty, so nothing from before
        // the load is left behind.
        for (int i = 0; i < PLAETZE; i++) {
            items.setItem(i, invTag.contains("Slot_" + i)
                    ? ItemStack.parse(registries, invTag.getCompound("Slot_" + i)).orElse(ItemStack.EMPTY)
                    : ItemStack.EMPTY);
        }
    }
}
