/*
 * block entity for a rack of card slots. Each card's stored item and fluid contents are parsed
 * once into a per-slot cache and changed there; a dirty flag per slot marks cache entries that
 * must be written back into the card stack, and flushCard does that before a card is ejected,
 * before removal and on save. Inserting or removing a card reports the card's item contents to the
 * NetworkManager and updates the CARDS blockstate. Items go in through three passes that prefer
 * partitioned cards and then cards already holding the item; extraction and fluids simply run in
 * slot order.
 */
package de.dratalix.quantumstorage.block.entity;

import de.dratalix.quantumstorage.api.IPrioritized;
import de.dratalix.quantumstorage.api.IStatusProvider;
import de.dratalix.quantumstorage.api.storage.FluidCardData;
import de.dratalix.quantumstorage.api.storage.FluidKey;
import de.dratalix.quantumstorage.api.storage.StorageCardData;
import de.dratalix.quantumstorage.api.storage.StorageKey;
import de.dratalix.quantumstorage.block.DriveRackBlock;
import de.dratalix.quantumstorage.init.ModBlockEntities;
import de.dratalix.quantumstorage.item.FluidCardItem;
import de.dratalix.quantumstorage.item.StorageCardItem;
import de.dratalix.quantumstorage.network.INetworkNode;
import de.dratalix.quantumstorage.network.NetworkManager;
import de.dratalix.quantumstorage.network.StorageNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.function.ObjLongConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * modular storage node. holds up to {@code tier} storage or fluid cards -
 * insert by hand, eject with the wrench.
 *
 * card contents are cached per slot and written back to the card stacks
 * on eject, removal and save. inserting or ejecting a card reports its
 * contents to the network.
 */
public class DriveRackBlockEntity extends BlockEntity implements INetworkNode, IStatusProvider, IPrioritized {

    /**
     * clamped through IPrioritized.clamp on set and on load; saved only when nonzero.
     */
    private int priority = 0;

    /**
     * slot count of the rack, at least 1, so a tier of 0 or below still gives one slot.
     */
    private final int tier;
    private final net.minecraft.world.SimpleContainer inventory;

    // cache so lookups do not parse nbt every time
    private final StorageCardData[] cache;
    /**
     * set when a cached item card was changed but its stack still holds the old nbt; flushCard
     * clears it.
     */
    private final boolean[] cardDirty;

    /** fluid card cache, same slots as the item cards */
    private final FluidCardData[] fluidCache;
    /**
     * same as cardDirty, for the fluid cache of the slot.
     */
    private final boolean[] fluidDirty;

    public DriveRackBlockEntity(BlockPos pos, BlockState state, int tier) {
        super(ModBlockEntities.DRIVE_RACK_BE.get(), pos, state);
        // every per-slot array below is sized from this clamped tier, so any index valid for the
        // inventory is valid for all four arrays.
        this.tier = Math.max(1, tier);
        this.inventory = new net.minecraft.world.SimpleContainer(this.tier);
        this.cache = new StorageCardData[this.tier];
        this.cardDirty = new boolean[this.tier];
        this.fluidCache = new FluidCardData[this.tier];
        this.fluidDirty = new boolean[this.tier];
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public void setPriority(int value) {
        // an unchanged value returns early, so the block is not marked changed and the network is
        // not told.
        int neu = IPrioritized.clamp(value);
        if (neu == priority) {
            return;
        }
        priority = neu;
        setChanged();
        // only the server side notifies, and only if a network exists at this position.
        if (level != null && !level.isClientSide) {
            var netz = de.dratalix.quantumstorage.network.NetworkManager
                    .networkAt(level, worldPosition);
            if (netz != null) {
                netz.priorityChanged();
            }
        }
    }

    public int getTier() {
        return tier;
    }

    public net.minecraft.world.SimpleContainer getInventory() {
        return inventory;
    }

    @Override
    public String getNodeType() {
        return "drive_rack";
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // after registering with the network the blockstate is brought in line with the loaded
        // inventory.
        if (level != null && !level.isClientSide) {
            de.dratalix.quantumstorage.network.NetworkManager.onNodeAdded(level, worldPosition);
            syncCardCount();
        }
    }

    /** sets the CARDS blockstate property to the number of occupied slots,
     *  capped at 5. */
    private void syncCardCount() {
        if (level == null || level.isClientSide) return;
        BlockState state = getBlockState();
        if (!state.hasProperty(de.dratalix.quantumstorage.block.DriveRackBlock.CARDS)) return;

        // the property only goes up to 5, so a tier 8 rack with 7 cards shows 5.
        int used = Math.min(5, getUsedSlots());
        // only a real change sets the block, with flag 3 so neighbours are updated and clients get
        // the new state.
        if (state.getValue(de.dratalix.quantumstorage.block.DriveRackBlock.CARDS) != used) {
            level.setBlock(worldPosition, state.setValue(
                    de.dratalix.quantumstorage.block.DriveRackBlock.CARDS, used), 3);
        }
    }

    @Override
    public void setRemoved() {
        if (level != null && !level.isClientSide) {
            // flushing first writes cached changes into the card stacks before the network drops
            // this node.
            flushCards(level.registryAccess());
            de.dratalix.quantumstorage.network.NetworkManager.onNodeRemoved(level, worldPosition, this);
        }
        super.setRemoved();
    }

    /** cached item card of one slot, null if empty or not a card */
    private StorageCardData card(int slot) {
        // reading a card needs the level's registry access, so nothing is parsed without a level.
        if (level == null) return null;
        // a hit returns the cached object, which insert and extract change in place; the stack's
        // nbt stays behind until flushCard.
        if (cache[slot] != null) return cache[slot];
        ItemStack stack = inventory.getItem(slot);
        // a stack that is not a storage card is not cached, so this check runs again on every call
        // for that slot.
        if (!StorageCardItem.isCard(stack)) return null;
        cache[slot] = StorageCardItem.readData(stack, level.registryAccess());
        return cache[slot];
    }

    private FluidCardData fluidCard(int slot) {
        if (level == null) return null;
        if (fluidCache[slot] != null) return fluidCache[slot];
        ItemStack stack = inventory.getItem(slot);
        if (!FluidCardItem.isCard(stack)) return null;
        fluidCache[slot] = FluidCardItem.readData(stack, level.registryAccess());
        return fluidCache[slot];
    }

    private void flushCard(int slot, HolderLookup.Provider registries) {
        // the dirty flag is cleared even when the slot no longer holds a matching card, in which
        // case nothing is written.
        if (cardDirty[slot] && cache[slot] != null) {
            ItemStack stack = inventory.getItem(slot);
            if (StorageCardItem.isCard(stack)) {
                StorageCardItem.writeData(stack, cache[slot], registries);
            }
            cardDirty[slot] = false;
        }
        if (fluidDirty[slot] && fluidCache[slot] != null) {
            ItemStack stack = inventory.getItem(slot);
            if (FluidCardItem.isCard(stack)) {
                FluidCardItem.writeData(stack, fluidCache[slot], registries);
            }
            fluidDirty[slot] = false;
        }
    }

    /**
     * cache.length equals the slot count, so this walks every slot.
     */
    private void flushCards(HolderLookup.Provider registries) {
        for (int i = 0; i < cache.length; i++) {
            flushCard(i, registries);
        }
    }

    // -- fluid cards ----------------------------------------------------------

    public long getFluidCapacityMb() {
        // capacity is read straight from each stack, not through the cache.
        long total = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            total += FluidCardItem.capacityOf(inventory.getItem(i));
        }
        return total;
    }

    public long getFluidUsedMb() {
        long used = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            FluidCardData data = fluidCard(i);
            if (data != null) used += data.getUsedMb();
        }
        return used;
    }

    public long getFluidAmount(FluidKey key) {
        long total = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            FluidCardData data = fluidCard(i);
            if (data != null) total += data.getAmount(key);
        }
        return total;
    }

    /**
     * hands each fluid key and its amount to the consumer per card, so a fluid stored on two cards
     * is reported twice.
     */
    public void forEachStoredFluid(java.util.function.ObjLongConsumer<FluidKey> consumer) {
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            FluidCardData data = fluidCard(i);
            if (data != null) data.getContents().forEach((key, menge) -> consumer.accept(key, menge));
        }
    }

    /**
     * fills the fluid cards in slot order until the amount is placed.
     *
     * @return how much it actually took
     */
    public int insertFluid(FluidKey key, int amount, boolean simulate) {
        // a null key or an amount of zero or less places nothing.
        if (key == null || amount <= 0) return 0;
        int rein = 0;
        // each card is asked only for the rest; for 1000 mB with card 0 taking 600, card 1 is
        // asked for 400 and the loop stops once the total is reached.
        for (int i = 0; i < inventory.getContainerSize() && rein < amount; i++) {
            FluidCardData data = fluidCard(i);
            if (data == null) continue;
            if (simulate) {
                // simulation only adds up what each card could take and leaves the cache
                // untouched.
                rein += data.canInsert(key, amount - rein);
            } else {
                long gab = data.insert(key, amount - rein);
                if (gab > 0) {
                    rein += gab;
                    // marks the slot so the new contents reach the card stack on the next flush.
                    fluidDirty[i] = true;
                }
            }
        }
        // only a real, non-simulated change marks the block for saving.
        if (rein > 0 && !simulate) {
            setChanged();
        }
        return rein;
    }

    public int extractFluid(FluidKey key, int amount, boolean simulate) {
        if (key == null || amount <= 0) return 0;
        int raus = 0;
        for (int i = 0; i < inventory.getContainerSize() && raus < amount; i++) {
            FluidCardData data = fluidCard(i);
            if (data == null) continue;
            if (simulate) {
                // a simulated pull takes the smaller of what is still wanted and what the card
                // holds; for 500 wanted with 300 on card 0, card 1 is then asked for 200.
                raus += (int) Math.min(amount - raus, data.getAmount(key));
            } else {
                long gab = data.extract(key, amount - raus);
                if (gab > 0) {
                    raus += gab;
                    fluidDirty[i] = true;
                }
            }
        }
        if (raus > 0 && !simulate) {
            setChanged();
        }
        return raus;
    }

    public boolean insertCard(ItemStack stack) {
        // an empty stack, or a rack with no empty slot, inserts nothing and returns false.
        if (stack.isEmpty()) return false;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (inventory.getItem(i).isEmpty()) {
                // split(1) takes one item out of the caller's stack, so a stack of two cards is
                // left with one.
                inventory.setItem(i, stack.split(1));
                // the slot's caches and flags are reset so data from a card that sat here before
                // is not reused.
                cache[i] = null;
                cardDirty[i] = false;
                fluidCache[i] = null;
                fluidDirty[i] = false;
                setChanged();
                if (level != null && !level.isClientSide) {
                    // the new card's contents are reported to the network
                    StorageCardData data = card(i);
                    de.dratalix.quantumstorage.network.NetworkManager
                            .onCardChanged(level, worldPosition, data == null ? null : data.getContents(), true);
                    syncCardCount();
                }
                return true;
            }
        }
        return false;
    }

    public ItemStack removeCard() {
        // slots are searched from the highest index down, so the last filled slot is emptied
        // first.
        for (int i = inventory.getContainerSize() - 1; i >= 0; i--) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.isEmpty()) {
                // flush so the card keeps its contents; the network is told
                // what leaves with it
                Map<StorageKey, Long> leaving = null;
                // without a level nothing is read or flushed and the network is told null
                // contents.
                if (level != null) {
                    StorageCardData data = card(i);
                    // the contents are copied before the cache is cleared, because the map is
                    // reported to the network after that.
                    if (data != null) leaving = new HashMap<>(data.getContents());
                    flushCard(i, level.registryAccess());
                }
                cache[i] = null;
                cardDirty[i] = false;
                fluidCache[i] = null;
                fluidDirty[i] = false;
                // the slot is emptied, but the card stack itself is returned to the caller.
                inventory.setItem(i, ItemStack.EMPTY);
                setChanged();
                if (level != null && !level.isClientSide) {
                    de.dratalix.quantumstorage.network.NetworkManager
                            .onCardChanged(level, worldPosition, leaving, false);
                    syncCardCount();
                }
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * counts every occupied slot, whatever item sits in it.
     */
    public int getUsedSlots() {
        int count = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (!inventory.getItem(i).isEmpty()) count++;
        }
        return count;
    }

    /** sum of the capacities of all inserted cards. */
    public long getTotalCapacitySU() {
        long total = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            total += StorageCardItem.capacityOf(inventory.getItem(i));
        }
        return total;
    }

    public long getUsedSU() {
        long used = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            StorageCardData data = card(i);
            if (data != null) used += data.getUsedSU();
        }
        return used;
    }

    /** how much of one item the card in a specific slot holds, 0 for an
     *  invalid slot or no card. */
    public long mengeInKarte(int platz, StorageKey key) {
        // a null key or a slot outside 0 to tier-1 gives 0 without touching the cache.
        if (key == null || platz < 0 || platz >= inventory.getContainerSize()) return 0;
        StorageCardData data = card(platz);
        return data == null ? 0 : data.getAmount(key);
    }

    /** walks every stored item across all card slots */
    public void forEachStoredItem(java.util.function.ObjLongConsumer<StorageKey> consumer) {
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            StorageCardData data = card(i);
            if (data != null) {
                data.getContents().forEach((key, count) -> consumer.accept(key, count));
            }
        }
    }

    /** true if this rack holds a partitioned card. */
    public boolean hasPartitionedCard() {
        // stops at the first partitioned card found in slot order.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            StorageCardData data = card(i);
            if (data != null && data.isPartitioned()) return true;
        }
        return false;
    }

    /** true if at least one partitioned card in this rack allows this item. */
    public boolean acceptsPartitioned(StorageKey key) {
        // a partitioned card that does not allow the key does not stop the search.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            StorageCardData data = card(i);
            if (data != null && data.isPartitioned() && data.allows(key)) return true;
        }
        return false;
    }

    /**
     * how much of an item key fits right now, without touching anything.
     */
    public int simulateInsert(StorageKey key, int amount) {
        // unlike insertItem this ignores the pass order and just sums canInsert over the cards in
        // slot order.
        if (amount <= 0) return 0;
        int fits = 0;
        for (int i = 0; i < inventory.getContainerSize() && fits < amount; i++) {
            StorageCardData data = card(i);
            if (data == null) continue;
            fits += data.canInsert(key, amount - fits);
        }
        // the minimum keeps the result from exceeding the amount asked for.
        return Math.min(fits, amount);
    }

    /**
     * items flow DIRECTLY into the cards, no buffer in between: first the
     * partitioned cards allowing this item, then cards already holding it,
     * then any card.
     *
     * @return what did not fit anymore
     */
    public ItemStack insertItem(ItemStack stack) {
        // card() reads nothing without a level, so the stack comes back as is.
        if (stack.isEmpty() || level == null) return stack;
        StorageKey key = StorageKey.fromStack(stack);
        int remaining = stack.getCount();
        // passes: 0 partitioned cards allowing this item, 1 cards already
        // holding it, 2 any card
        remaining = insertPass(key, remaining, 0);
        // later passes only run while something is left over.
        if (remaining > 0) remaining = insertPass(key, remaining, 1);
        if (remaining > 0) remaining = insertPass(key, remaining, 2);
        // if nothing was placed the same stack instance comes back and the block is not marked
        // changed.
        if (remaining == stack.getCount()) {
            return stack;
        }
        setChanged();
        if (remaining <= 0) {
            return ItemStack.EMPTY;
        }
        // a copy is returned so the caller's stack keeps its count; for 64 items with 40 placed
        // the rest holds 24.
        ItemStack rest = stack.copy();
        rest.setCount(remaining);
        return rest;
    }

    /** one fill pass: 0 = partitioned cards allowing this item, 1 = cards
     *  already holding it, 2 = any card. */
    private int insertPass(StorageKey key, int remaining, int pass) {
        // cards are asked again in later passes even if an earlier pass already filled them; each
        // pass takes only what insert reports.
        for (int i = 0; i < inventory.getContainerSize() && remaining > 0; i++) {
            StorageCardData data = card(i);
            if (data == null) continue;
            // pass 0 skips every card that is not partitioned or does not allow the key.
            if (pass == 0 && !data.isPartitioned()) continue;
            if (pass == 0 && !data.allows(key)) continue;
            // pass 1 takes any card, partitioned or not, that already contains the key.
            if (pass == 1 && !data.contains(key)) continue;
            long inserted = data.insert(key, remaining);
            if (inserted > 0) {
                remaining -= inserted;
                cardDirty[i] = true;
            }
        }
        return remaining;
    }

    /**
     * pulls an item key DIRECTLY from the cards.
     *
     * @return how much it took out
     */
    public int extractItem(StorageKey key, int amount) {
        // pulls in slot order with no preference for partitioned cards; without a level nothing is
        // taken.
        if (amount <= 0 || level == null) return 0;
        int extracted = 0;
        for (int i = 0; i < inventory.getContainerSize() && extracted < amount; i++) {
            StorageCardData data = card(i);
            if (data == null) continue;
            long got = data.extract(key, amount - extracted);
            if (got > 0) {
                extracted += got;
                // marks the slot so the reduced contents are written back on the next flush.
                cardDirty[i] = true;
            }
        }
        if (extracted > 0) {
            setChanged();
        }
        return extracted;
    }

    @Override
    public net.minecraft.network.chat.Component getStatusMessage() {
        // fluid part only shows up when fluid cards are inserted
        long fluidPlatz = getFluidCapacityMb();
        String fluid = fluidPlatz <= 0 ? "" : " §r| Fluessigkeit: §e" + getFluidUsedMb()
                + "§r / §e" + fluidPlatz + " mB";
        return net.minecraft.network.chat.Component.literal(
                "§b[Quantum Drive Rack T" + tier + "]§r Karten: §e" + getUsedSlots() + "/" + tier
                        + " §r| Belegt: §e" + getUsedSU()
                        + "§r / §e" + getTotalCapacitySU() + " SU"
                        + fluid
                        + " §r| Vorrang: §e" + IPrioritized.label(priority)
                        + " §8(Schleichen+Schluessel: oben wirft eine Karte aus,"
                        + " an der Seite schaltet den Vorrang)");
    }

    /** the wrench acts depending on the face: the top ejects the last
     *  stored card, a side face cycles the priority. */
    @Override
    public net.minecraft.network.chat.Component onWrenchAdjust(Direction face) {
        // the top face ejects a card; every other face changes the priority.
        if (face == Direction.UP) {
            return onWrenchAdjust();
        }
        // on the client side nothing is changed and null is returned.
        if (level == null || level.isClientSide) {
            return null;
        }
        cyclePriority();
        return net.minecraft.network.chat.Component.literal(
                "§b[Quantum Drive Rack T" + tier + "]§r Vorrang: §e"
                        + IPrioritized.label(priority)
                        + "§8 (hoeher heisst: wird beim Einlagern frueher gefragt)");
    }

    /** ejects the last stored card and tells how many are left. */
    @Override
    public net.minecraft.network.chat.Component onWrenchAdjust() {
        if (level == null || level.isClientSide) {
            return null;
        }
        // removeCard flushes the card and reports its contents before it is dropped.
        ItemStack card = removeCard();
        if (card.isEmpty()) {
            return net.minecraft.network.chat.Component.literal(
                    "§b[Quantum Drive Rack T" + tier + "]§r Keine Karte drin.");
        }
        // the card is dropped above the centre of the block, at x+0.5, y+1.0, z+0.5.
        net.minecraft.world.Containers.dropItemStack(level,
                worldPosition.getX() + 0.5, worldPosition.getY() + 1.0, worldPosition.getZ() + 0.5, card);
        return net.minecraft.network.chat.Component.literal(
                "§b[Quantum Drive Rack T" + tier + "]§r Karte ausgeworfen — noch §e"
                        + getUsedSlots() + "/" + tier + "§r drin.");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // flushing first makes the saved stacks carry the current cached contents.
        flushCards(registries);
        super.saveAdditional(tag, registries);
        CompoundTag invTag = new CompoundTag();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (!inventory.getItem(i).isEmpty()) {
                // each occupied slot is saved under Slot_ plus its index; empty slots are left
                // out.
                invTag.put("Slot_" + i, inventory.getItem(i).save(registries));
            }
        }
        tag.put("Inventory", invTag);
        // a priority of 0 is not written, and loading an absent key reads 0.
        if (priority != 0) {
            tag.putInt("Vorrang", priority);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        priority = IPrioritized.clamp(tag.getInt("Vorrang"));
        // without an Inventory tag the slots and caches stay as they are.
        if (tag.contains("Inventory")) {
            CompoundTag invTag = tag.getCompound("Inventory");
            for (int i = 0; i < inventory.getContainerSize(); i++) {
                // the caches are cleared for every slot, so the next read parses the loaded
                // stacks; a slot with no saved entry keeps its current item.
                cache[i] = null;
                cardDirty[i] = false;
                fluidCache[i] = null;
                fluidDirty[i] = false;
                if (invTag.contains("Slot_" + i)) {
                    // a slot entry that fails to parse becomes an empty slot.
                    inventory.setItem(i, ItemStack.parse(registries, invTag.getCompound("Slot_" + i)).orElse(ItemStack.EMPTY));
                }
            }
        }
    }
}
