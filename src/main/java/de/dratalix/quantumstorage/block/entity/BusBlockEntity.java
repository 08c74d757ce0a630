package de.dratalix.quantumstorage.block.entity;

import de.dratalix.quantumstorage.api.IPrioritized;
import de.dratalix.quantumstorage.api.IStatusProvider;
import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.api.crafting.CraftRequest;
import de.dratalix.quantumstorage.api.storage.StorageKey;
import de.dratalix.quantumstorage.block.BusBlock;
import de.dratalix.quantumstorage.item.UpgradeCardItem;
import de.dratalix.quantumstorage.network.INetworkNode;
import de.dratalix.quantumstorage.network.NetworkManager;
import de.dratalix.quantumstorage.network.StorageNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

/** Basis einer Schnittstelle (Bus): holt/wirft Items gegen das Netzwerk und wirkt am Zielblock, auf den ihre Fassade zeigt. */
public abstract class BusBlockEntity extends BlockEntity implements INetworkNode, IPrioritized, IStatusProvider {

    /** Priorität dieses Busses im Netzwerk. */
    private int priority = 0;
    @Override public int getPriority() { return priority; }
    @Override public void setPriority(int value) {
        int neu = IPrioritized.clamp(value);
        // An unchanged value neither marks the entity dirty nor notifies the network.
        if (neu == priority) return;
        priority = neu;
        setChanged();
        // Only the server-side network is informed, so it can reorder nodes by the new priority.
        if (level != null && !level.isClientSide()) {
            StorageNetwork netz = NetworkManager.networkAt(level, worldPosition);
            if (netz != null) netz.priorityChanged();
        }
    }

    public boolean usesPriority() { return false; }

    public static final int FILTER_SLOTS = 9;
    public static final int MAX_STOCK = 9999;
    // Ohne Karte erlaubt der Filter nur EINE Sorte;
    // erst Filterkarten oeffnen weitere Fächer, maximal 9.
    private static final int BASE_FILTER_SLOTS = 1;
    private static final int FILTER_SLOTS_PER_CARD = 4;

    /** Ein Filtereintrag: eine Sorte mit ihrer erlaubten Stückzahl. */
    public record FilterEntry(ItemStack stack, int stock) {}

    public static final int RS_IGNORE = 0;
    public static final int RS_WITH_SIGNAL = 1;
    public static final int RS_WITHOUT_SIGNAL = 2;

    /** Zielseite: 0 = automatisch (anliegende Seite), 1..6 = feste Weltseite, {@link #SIDE_ALL} = alle Faecher. */
    public static final int SIDE_AUTO = 0;
    public static final int SIDE_ALL = 7;
    private static final String[] SIDE_LABELS = {
            "anliegende Seite", "unten", "oben", "Norden", "Sueden", "Westen", "Osten", "alles"
    };

    /** Tier (siehe {@link TierStats}). */
    protected final int tier;

    // Filterfenster (je eine Sorte + erlaubte Menge); Filterkarten oeffnen weitere Fächer.
    private final net.minecraft.world.SimpleContainer filterSlots = new net.minecraft.world.SimpleContainer(FILTER_SLOTS);
    private final int[] stock = new int[FILTER_SLOTS]; // max. Stückzahl pro Filterplatz
    private final net.minecraft.world.SimpleContainer upgradeSlots;
    private int redstoneMode = RS_IGNORE;
    private int targetSide = SIDE_AUTO;

    /** Transfer-Ansammlung in 1/1000 Items pro Tick (dadurch auch Bruchteil-Geschwindigkeiten wie 1,5/Tick). */
    protected int progressMilli = 0;

    // Upgrade-Effekte (durch Einsetzen der Karten, siehe recomputeUpgrades).
    private int speedCards = 0;
    private int filterCards = 0;
    private boolean fuzzyCard = false;
    private boolean craftingCard = false;
    private boolean voidCard = false;

    /** Pause zwischen zwei Bestellungen, damit nicht jeden Tick neu bestellt wird. */
    private int orderCooldown = 0;

    /** Waehrend des Ladens der Karten nicht neu berechnen, sonst gehen geladene Filterfenster verloren. */
    private boolean loadingUpgrades = false;

    protected BusBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int tier) {
        super(type, pos, state);
        this.tier = TierStats.clamp(tier);
        // The number of upgrade slots equals the clamped tier.
        this.upgradeSlots = new net.minecraft.world.SimpleContainer(this.tier);
        this.upgradeSlots.addListener(container -> {
            // While loading, the upgrade slots are filled one by one, so the card count is still
            // too low partway through. Recomputing then would clear filter windows that were just
            // loaded, which is why the listener skips recomputation during loading.
            if (loadingUpgrades) return;
            recomputeUpgrades();
            setChanged();
        });
    }

    public int getTier() { return tier; }
    public net.minecraft.world.SimpleContainer getFilterContainer() { return filterSlots; }
    public net.minecraft.world.SimpleContainer getUpgradeContainer() { return upgradeSlots; }

    public ItemStack filterAt(int slot) { return (slot < 0 || slot >= FILTER_SLOTS) ? ItemStack.EMPTY : filterSlots.getItem(slot); }

    /** Erlaubte Stückzahl für ein Fenster. */
    public int stockAt(int slot) { return (slot < 0 || slot >= FILTER_SLOTS) ? 0 : stock[slot]; }

    /** Setzt ein Fenster auf eine Beispielsorte mit erlaubter Menge (leere Sorte leert das Fenster). */
    public void setFilterSlot(int slot, ItemStack sample, int amount) {
        // Only windows opened by cards can be set. setStock and clearFilterSlot accept all 9, so
        // closed windows can still be cleared.
        if (slot < 0 || slot >= filterCapacity()) return;
        // Only the sort is kept, at count 1. The allowed quantity lives in stock, not in the
        // stack.
        filterSlots.setItem(slot, sample.isEmpty() ? ItemStack.EMPTY : sample.copyWithCount(1));
        // An empty sample always stores amount 0. Otherwise the amount is clamped to 0..MAX_STOCK.
        stock[slot] = sample.isEmpty() ? 0 : Math.max(0, Math.min(MAX_STOCK, amount));
        setChanged();
    }

    /** Erlaubte Menge eines Fensters direkt setzen. */
    public void setStock(int slot, int amount) {
        if (slot < 0 || slot >= FILTER_SLOTS) return;
        stock[slot] = Math.max(0, Math.min(MAX_STOCK, amount)); setChanged();
    }

    public void clearFilterSlot(int slot) {
        if (slot < 0 || slot >= FILTER_SLOTS) return;
        filterSlots.setItem(slot, ItemStack.EMPTY); stock[slot] = 0; setChanged();
    }

    /** Aktuelle Anzahl freier Sortenfaecher (1 + 4 pro Filterkarte, maximal 9). */
    public int filterCapacity() {
        // Example: 0 cards give 1 window, 1 card gives 5, and 2 or more cards give 9.
        return Math.min(FILTER_SLOTS, BASE_FILTER_SLOTS + filterCards * FILTER_SLOTS_PER_CARD);
    }

    public boolean hasFilter() { // mind. eine gesetzte Sorte
        for (int i = 0; i < filterCapacity(); i++) if (!filterSlots.getItem(i).isEmpty()) return true;
        return false;
    }

    /** Die erste gesetzte Sorte. */
    public ItemStack getFilter() {
        for (int i = 0; i < filterCapacity(); i++) {
            ItemStack s = filterSlots.getItem(i); if (!s.isEmpty()) return s;
        }
        return ItemStack.EMPTY;
    }

    /** Legacy-Setter: ersetzt alle Fenster durch GENAU eine Sorte. */
    public void setFilter(ItemStack stack) {
        for (int i = 0; i < FILTER_SLOTS; i++) clearFilterSlot(i);
        if (!stack.isEmpty()) setFilterSlot(0, stack, 0);
    }

    /**
     * Fügt eine Sorte hinzu. Ist die Sorte schon vorhanden, wird nur die Stückzahl aktualisiert.
     * Sonst belegt sie das erste freie Fenster mit der Menge {@code amount}.
     */
    public boolean addFilter(ItemStack stack, int amount) {
        if (stack.isEmpty()) return false;
        int cap = filterCapacity();
        // vorhanden -> Menge aktualisieren
        for (int i = 0; i < cap; i++) {
            // This check is always a strict component match, even with a fuzzy card. A variant of
            // the same item therefore takes a new window.
            if (ItemStack.isSameItemSameComponents(filterSlots.getItem(i), stack)) { setStock(i, amount); return true; }
        }
        // freier eingeschalteter Fensterplatz?
        for (int i = 0; i < cap; i++) {
            if (filterSlots.getItem(i).isEmpty()) { setFilterSlot(i, stack, amount); return true; }
        }
        return false;
    }

    public void clearFilters() {
        for (int i = 0; i < FILTER_SLOTS; i++) clearFilterSlot(i);
    }

    /** Alle ausgewählten Sorten mit ihrer erlaubten Menge (für Anzeige/Transfer). */
    public java.util.List<FilterEntry> getFilters() {
        java.util.List<FilterEntry> out = new java.util.ArrayList<>();
        for (int i = 0; i < filterCapacity(); i++) {
            ItemStack s = filterSlots.getItem(i);
            if (!s.isEmpty()) out.add(new FilterEntry(s, stock[i]));
        }
        return out;
    }

    /** Passt die Sorte in irgendein Fenster (ohne Fenster = alles). */
    protected boolean matchesFilter(ItemStack stack) {
        int cap = filterCapacity();
        boolean any = false;
        for (int i = 0; i < cap; i++) {
            ItemStack f = filterSlots.getItem(i);
            if (!f.isEmpty()) { any = true; if (sameSort(f, stack)) return true; }
        }
        // A bus with no sort set lets every item through, so clearing all filters widens the bus
        // to everything.
        return !any; // ohne Sorte: alles erlaubt
    }

    /** Scharf: vollständige Bestandteile. Unscharf: nur die Art (Item-Typ) zählt. */
    protected boolean sameSort(ItemStack a, ItemStack b) {
        return fuzzyCard ? a.is(b.getItem()) : ItemStack.isSameItemSameComponents(a, b);
    }

    public boolean isFuzzy() { return fuzzyCard; }
    public boolean hasCraftingCard() { return craftingCard; }
    public boolean hasVoidCard() { return voidCard; }

    /** Nimmt dieser Bus das Bestellen (Handwerks-Karte) wirklich wahr? */
    protected boolean usesCraftingCard() { return false; }

    /** Nimmt dieser Bus das Vernichten (Ueberlauf-Karte) wirklich wahr? */
    protected boolean usesVoidCard() { return false; }

    // ---- Upgrades (eingesetzte Karten in den Slots) ----

    /**
     * Bestellt im Netzwerk nach (Handwerks-Karte). Gedrosselt, damit nicht jeden Tick bestellt wird.
     */
    protected final boolean bestelleNach(StorageNetwork network, StorageKey key, int amount) {
        // Without a crafting card, during the cooldown, or without a level, no order is placed and
        // false is returned.
        if (!craftingCard || orderCooldown > 0 || level == null) return false;
        // The cooldown starts even if the order fails, so the next attempt waits 40 running ticks
        // either way.
        orderCooldown = 40; // 40 Ticks zwischen Bestellungen
        return CraftRequest.order(network, level, key, amount);
    }

    public int upgradeSlotCount() { return upgradeSlots.getContainerSize(); }

    public int upgradeCount() {
        int used = 0;
        for (int i = 0; i < upgradeSlots.getContainerSize(); i++) if (!upgradeSlots.getItem(i).isEmpty()) used++;
        return used;
    }

    /** Geschwindigkeitsstufen, bei denen der Faktor gedeckelt wird (2^10). */
    private static final int SPEED_CAP = 10;

    /** Wie oft schneller als Tier-Standard: jede Tempo-Karte verdoppelt den Takt (1, 2, 4, 8, ... bis Obergrenze). */
    public int speedFactor() { return 1 << Math.min(speedCards, SPEED_CAP); }

    public int getSpeedCards() { return speedCards; }

    private void recomputeUpgrades() {
        // Reset everything first, because the count is rebuilt from all slots. Speed and filter
        // cards add up, while several fuzzy, crafting or void cards count the same as one.
        speedCards = 0; filterCards = 0; fuzzyCard = false; craftingCard = false; voidCard = false;
        for (int i = 0; i < upgradeSlots.getContainerSize(); i++) {
            UpgradeCardItem.Kind kind = UpgradeCardItem.kindOf(upgradeSlots.getItem(i));
            if (kind == null) continue;
            switch (kind) {
                case SPEED -> speedCards++;
                case FILTER -> filterCards++;
                case FUZZY -> fuzzyCard = true;
                case CRAFTING -> craftingCard = true;
                case VOID -> voidCard = true;
            }
        }
        // Fenster jenseits der Kapazitaet leeren (nichts bleibt unsichtbar erlaubt).
        for (int i = filterCapacity(); i < FILTER_SLOTS; i++) {
            filterSlots.setItem(i, ItemStack.EMPTY); stock[i] = 0;
        }
    }

    public int getRedstoneMode() { return redstoneMode; }

    /**
     * Cycles 0 → 1 → 2 → 0.
     */
    public void cycleRedstoneMode() { redstoneMode = (redstoneMode + 1) % 3; setChanged(); }

    public void setRedstoneMode(int mode) { redstoneMode = Math.max(RS_IGNORE, Math.min(RS_WITHOUT_SIGNAL, mode)); setChanged(); }

    public String redstoneModeLabel() {
        return switch (redstoneMode) {
            case RS_WITH_SIGNAL -> "nur mit Signal";
            case RS_WITHOUT_SIGNAL -> "nur ohne Signal";
            default -> "immer an";
        };
    }

    /** Zielseite (0 = automatisch, 1..6 = Weltseite, {@link #SIDE_ALL} = alle Faecher). */
    public int getTargetSide() { return targetSide; }

    public void setTargetSide(int side) { targetSide = Math.max(SIDE_AUTO, Math.min(SIDE_ALL, side)); setChanged(); }

    /**
     * Cycles through all eight values, 0..7, with 7 followed by 0.
     */
    public void cycleTargetSide() { setTargetSide((targetSide + 1) % 8); }

    public String targetSideLabel() {
        // The index is clamped so an out-of-range value still yields a label.
        return SIDE_LABELS[Math.max(0, Math.min(SIDE_LABELS.length - 1, targetSide))];
    }

    /**
     * Welche Seite des Zielblocks abgefragt wird. Null = alle Faecher ("alles"-Modus).
     */
    public Direction querySide(Direction facing) {
        if (targetSide == SIDE_ALL) return null;
        // The target's side that touches the bus is the opposite of the facing.
        if (targetSide == SIDE_AUTO) return facing.getOpposite();
        // Values 1..6 follow the order of Direction.values() (down, up, north, south, west, east),
        // which matches SIDE_LABELS 1..6.
        return Direction.values()[targetSide - 1];
    }

    /** Liefert den Item-Handler des Blocks, auf den die Fassade zeigt (oder null). */
    public IItemHandler targetHandler(Level level, BlockPos pos, BlockState state) {
        // Without FACING there is no target, and serverTick then does nothing for buses that need
        // one.
        if (!state.hasProperty(BlockStateProperties.FACING)) return null;
        Direction facing = state.getValue(BlockStateProperties.FACING);
        BlockPos targetPos = pos.relative(facing);
        Direction side = querySide(facing);
        IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, targetPos, side);
        // If the sided query finds nothing, the target is queried without a side.
        return (handler == null && side != null)
                ? level.getCapability(Capabilities.ItemHandler.BLOCK, targetPos, null) : handler;
    }

    /** Anzahl der Fächer, die die Zielseite erreicht. */
    public int reachableSlots() {
        if (level == null) return 0;
        IItemHandler handler = targetHandler(level, worldPosition, getBlockState());
        return handler == null ? 0 : handler.getSlots();
    }

    /** Erlaubt der Redstone-Modus gerade den Betrieb? */
    private boolean redstoneAllows(Level level, BlockPos pos) {
        if (redstoneMode == RS_IGNORE) return true;
        boolean powered = level.hasNeighborSignal(pos);
        return redstoneMode == RS_WITH_SIGNAL ? powered : !powered;
    }

    @Override
    public String getNodeType() {
        return "bus";
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && !level.isClientSide()) {
            NetworkManager.onNodeAdded(level, worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        // Deregister before super.setRemoved, while this entity is still passed to the manager.
        if (level != null && !level.isClientSide()) {
            NetworkManager.onNodeRemoved(level, worldPosition, this);
        }
        super.setRemoved();
    }

    /** Gibt alle eingesetzten Upgrade-Karten zurück und leert die Slots. */
    public List<ItemStack> takeUpgrades() {
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i < upgradeSlots.getContainerSize(); i++) {
            ItemStack s = upgradeSlots.getItem(i);
            // Each emptied slot fires the listener, so filter windows beyond the shrinking
            // capacity are cleared along the way.
            if (!s.isEmpty()) { out.add(s.copy()); upgradeSlots.setItem(i, ItemStack.EMPTY); }
        }
        return out;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, BusBlockEntity be) {
        StorageNetwork network = NetworkManager.networkAt(level, pos);
        // Offline network or blocked redstone returns before accumulating, so no budget builds up
        // during a pause.
        if (network == null || !network.isOnline()) return;
        if (!be.redstoneAllows(level, pos)) return;

        // The cooldown only counts down on ticks that get this far and only while a crafting card
        // is present.
        if (be.craftingCard && be.orderCooldown > 0) be.orderCooldown--;

        // Tick-Budget in 1/1000 Items sammeln und nur den ganzzahligen Anteil verwenden,
        // so sind auch Bruchteile wie 1,5 Items/Tick moeglich.
        be.progressMilli += be.budgetMilliPerTick();
        int budget = be.progressMilli / 1000;
        // Below 1000, the accumulated amount stays and keeps growing on later ticks.
        if (budget <= 0) return;
        // Only the whole-item part is spent. With 1500 per tick, the first tick gives budget 1 and
        // keeps 500, and the second tick reaches 2000, giving budget 2 and keeping 0.
        be.progressMilli %= 1000;

        IItemHandler target = null;
        if (be.needsTarget()) {
            // Buses whose needsTarget returns false receive a null target.
            target = be.targetHandler(level, pos, state);
            // The budget was already taken from progressMilli, so a missing target drops this
            // tick's items instead of banking them.
            if (target == null) return;
        }
        be.transfer(network, target, budget);
    }

    /** Ob die Bearbeitung einen Zielblock am Bus braucht. */
    protected boolean needsTarget() { return true; }

    /** Items pro Tick nach Tier und Geschwindigkeitsupgrades (in 1/1000 Items). */
    protected final int budgetMilliPerTick() {
        return baseMilliPerTick() * speedFactor();
    }

    /** Basis-Budget in 1/1000 Items pro Tick. */
    protected int baseMilliPerTick() {
        return TierStats.transferMilliPerTick(tier);
    }

    /** Überträgt bis zu {@code budgetPerTick} Items gegen das Netzwerk (und den Zielblock). */
    protected abstract void transfer(StorageNetwork network, IItemHandler target, int budgetPerTick);

    /** Kurze Zusammenfassung des ersten Filterplatzes (leer -> {@code emptyLabel}, sonst Name +Rest). */
    protected String filterSummary(String emptyLabel) {
        java.util.List<FilterEntry> list = getFilters();
        if (list.isEmpty()) return emptyLabel;
        String first = list.get(0).stack().getHoverName().getString();
        // Example: three sorts whose first is named Stone give "Stone +2".
        return list.size() == 1 ? first : first + " +" + (list.size() - 1);
    }

    /** Kurze Zusammenfassung der Upgrades (für Anzeigen). */
    public String upgradeSummary() {
        if (upgradeCount() == 0) return "keine";
        List<String> parts = new ArrayList<>();
        if (speedCards > 0) parts.add("Tempo x" + speedFactor());
        if (filterCards > 0) parts.add(filterCapacity() + " Filterplaetze");
        if (fuzzyCard) parts.add("unscharf");
        if (craftingCard) parts.add(usesCraftingCard() ? "bestellt nach" : "Handwerks-Karte ohne Wirkung");
        if (voidCard) parts.add(usesVoidCard() ? "§cvernichtet Ueberlauf§r" : "Ueberlauf-Karte ohne Wirkung");
        return String.join(", ", parts);
    }

    /** Status-Zeile für Schraubenschlüssel und Jade, mit dem Namen des Bus-Blocks. */
    @Override
    public Component getStatusMessage() {
        return getStatusMessage(((BusBlock) getBlockState().getBlock()).getLabel());
    }

    /** Status-Zeile für die Anzeige. */
    public Component getStatusMessage(String label) {
        StorageNetwork network = level == null ? null : NetworkManager.networkAt(level, worldPosition);
        String net = network == null ? "§ckein Netz"
                : network.isOnline() ? "§averbunden" : "§cNetzwerk steht";
        return Component.literal(
                "§b[" + label + " T" + tier + "]§r Tempo: §e" + (TierStats.transferPerSecond(tier) * speedFactor()) + " Items/s §r"
                        + "| Filter: §e" + filterSummary("alles") + " §r"
                        + "| Karten: §e" + upgradeSummary() + " §r"
                        + "| Redstone: §e" + redstoneModeLabel() + " §r"
                        + "| Seite: §e" + targetSideLabel() + "§7 (" + reachableSlots() + " Faecher) §r"
                        + "| Netz: " + net);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("Progress", progressMilli);
        tag.putInt("RedstoneMode", redstoneMode);
        tag.putInt("TargetSide", targetSide);
        // Priority 0 is not written. A missing key reads back as 0, so the round trip still holds.
        if (priority != 0) tag.putInt("Vorrang", priority);
        // Nur besetzte Fenster (Sorte + Anforderung) speichern.
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (int i = 0; i < FILTER_SLOTS; i++) {
            ItemStack stack = filterSlots.getItem(i);
            if (!stack.isEmpty()) {
                CompoundTag entry = new CompoundTag();
                entry.putByte("Slot", (byte) i);
                entry.put("Item", stack.save(registries));
                entry.putInt("Stock", stock[i]);
                list.add(entry);
            }
        }
        // With no windows set, no list is written. Loading then finds none of the three filter
        // keys and leaves all windows empty.
        if (!list.isEmpty()) tag.put("FilterSlots", list);
        net.minecraft.nbt.ListTag upgrades = new net.minecraft.nbt.ListTag();
        for (int i = 0; i < upgradeSlots.getContainerSize(); i++) {
            ItemStack s = upgradeSlots.getItem(i);
            if (!s.isEmpty()) {
                CompoundTag entry = new CompoundTag();
                entry.putByte("Slot", (byte) i);
                entry.put("Item", s.save(registries));
                upgrades.add(entry);
            }
        }
        if (!upgrades.isEmpty()) tag.put("Upgrades", upgrades);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A negative stored progress is treated as 0.
        progressMilli = Math.max(0, tag.getInt("Progress"));
        redstoneMode = Math.max(RS_IGNORE, Math.min(RS_WITHOUT_SIGNAL, tag.getInt("RedstoneMode")));
        targetSide = Math.max(SIDE_AUTO, Math.min(SIDE_ALL, tag.getInt("TargetSide")));
        priority = IPrioritized.clamp(tag.getInt("Vorrang"));

        // Clear all windows first so nothing from the previous state survives a load.
        for (int i = 0; i < FILTER_SLOTS; i++) { filterSlots.setItem(i, ItemStack.EMPTY); stock[i] = 0; }
        // Newest format first. Only one of the three formats is read, in this order.
        if (tag.contains("FilterSlots")) { // aktuelles Format: Fenster mit Sorte + Anforderung
            net.minecraft.nbt.ListTag list = tag.getList("FilterSlots", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.getCompound(i);
                int s = entry.getByte("Slot");
                // Bytes outside 0..8 are ignored, so a bad entry cannot write past the arrays.
                if (s < 0 || s >= FILTER_SLOTS) continue;
                ItemStack stack = ItemStack.parse(registries, entry.getCompound("Item")).orElse(ItemStack.EMPTY);
                if (!stack.isEmpty()) {
                    filterSlots.setItem(s, stack.copyWithCount(1));
                    stock[s] = Math.max(0, Math.min(MAX_STOCK, entry.getInt("Stock")));
                }
            }
        } else if (tag.contains("Filters")) { // aelteres Format: Liste ohne Slot-Nummern
            net.minecraft.nbt.ListTag list = tag.getList("Filters", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size() && i < FILTER_SLOTS; i++) {
                CompoundTag entry = list.getCompound(i);
                ItemStack stack = ItemStack.parse(registries, entry.getCompound("Item")).orElse(ItemStack.EMPTY);
                if (!stack.isEmpty()) {
                    filterSlots.setItem(i, stack.copyWithCount(1));
                    stock[i] = Math.max(0, Math.min(MAX_STOCK, entry.getInt("Stock")));
                }
            }
        } else if (tag.contains("Filter")) { // Migration: alter Einzel-Filter -> Fenster 0
            ItemStack single = ItemStack.parse(registries, tag.getCompound("Filter")).orElse(ItemStack.EMPTY);
            if (!single.isEmpty()) filterSlots.setItem(0, single.copyWithCount(1));
        }
        // Every setItem below fires the slot listener. The flag keeps it from recomputing until
        // all cards are in place.
        loadingUpgrades = true;
        for (int i = 0; i < upgradeSlots.getContainerSize(); i++) upgradeSlots.setItem(i, ItemStack.EMPTY);
        if (tag.contains("Upgrades")) {
            net.minecraft.nbt.ListTag upgrades = tag.getList("Upgrades", Tag.TAG_COMPOUND);
            for (int i = 0; i < upgrades.size(); i++) {
                CompoundTag entry = upgrades.getCompound(i);
                int slot = entry.getByte("Slot");
                if (slot >= 0 && slot < upgradeSlots.getContainerSize()) {
                    // An item that cannot be parsed leaves the slot empty.
                    upgradeSlots.setItem(slot, ItemStack.parse(registries, entry.getCompound("Item")).orElse(ItemStack.EMPTY));
                }
            }
        }
        loadingUpgrades = false;
        // Recompute once, with the complete card set. Only windows beyond the final capacity are
        // cleared, so a bus with two filter cards keeps all 9 loaded windows.
        recomputeUpgrades(); // Kartenwirkung neu berechnen, Fenster jenseits der Kapazitaet leeren
    }
}
