/*
 * Watches one item kind in the storage network and turns the block's POWERED state on or off by
 * comparing its stock with a threshold. The filter slot holds a one-item copy, and watched is the
 * key taken from that copy; setFilter and loadAdditional keep the two in step. serverTick runs on
 * every call, reads the network amount, applies the mode's comparison and writes the block state
 * only when the result changes. Threshold, mode and filter are saved, while lastAmount and
 * lastOnline are rebuilt by the next tick.
 */
package de.dratalix.quantumstorage.block.entity;

import de.dratalix.quantumstorage.api.IStatusProvider;
import de.dratalix.quantumstorage.api.storage.StorageKey;
import de.dratalix.quantumstorage.block.LevelEmitterBlock;
import de.dratalix.quantumstorage.init.ModBlockEntities;
import de.dratalix.quantumstorage.network.INetworkNode;
import de.dratalix.quantumstorage.network.NetworkManager;
import de.dratalix.quantumstorage.network.StorageNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Der Pegelwaechter. Beobachtet eine Sorte im Netz, vergleicht die Menge mit
 * der Schwelle und setzt danach den Block-Zustand POWERED.
 */
public class LevelEmitterBlockEntity extends BlockEntity implements INetworkNode, IStatusProvider {

    public static final int MODE_BELOW = 0;   // an, wenn weniger als Schwelle im Netz liegt
    public static final int MODE_ATLEAST = 1; // an, wenn Schwelle erreicht ist
    /**
     * This upper bound is shared by setThreshold and loadAdditional; the lower bound is 1.
     */
    public static final int MAX_THRESHOLD = 9_999_999;

    /**
     * The single slot holds at most one item, and watched is null exactly when this slot is empty.
     */
    private final SimpleContainer filterSlot = new SimpleContainer(1);
    private int threshold = 64;
    private int mode = MODE_BELOW;
    private StorageKey watched = null;

    // Beobachtung fuer die Statusanzeige (nicht gespeichert)
    private long lastAmount = 0;
    private boolean lastOnline = false;

    public LevelEmitterBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.LEVEL_EMITTER_BE.get(), pos, state);
    }

    // --- Einstellungen -----------------------------------------------------

    public SimpleContainer getFilterContainer() {
        return filterSlot;
    }

    public ItemStack getFilter() {
        return filterSlot.getItem(0);
    }

    public void setFilter(ItemStack stack) {
        // An empty stack clears both the slot and the key. Otherwise a copy with a count of 1 is
        // stored and the key is taken from that copy, so the caller's stack is not stored itself.
        if (stack.isEmpty()) {
            filterSlot.setItem(0, ItemStack.EMPTY);
            watched = null;
        } else {
            ItemStack one = stack.copyWithCount(1);
            filterSlot.setItem(0, one);
            watched = StorageKey.fromStack(one);
        }
        // The shown amount is reset until the next tick reads the new kind.
        lastAmount = 0;
        setChanged();
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int value) {
        // Clamps the value into 1 to 9,999,999; for example, 0 becomes 1 and 12,000,000 becomes
        // 9,999,999.
        threshold = Math.max(1, Math.min(MAX_THRESHOLD, value));
        setChanged();
    }

    public void addThreshold(int delta) {
        // The sum goes through the same clamp, so lowering 5 by 10 gives 1.
        setThreshold(threshold + delta);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int value) {
        // Every value other than MODE_ATLEAST falls back to MODE_BELOW.
        mode = (value == MODE_ATLEAST) ? MODE_ATLEAST : MODE_BELOW;
        setChanged();
    }

    public void cycleMode() {
        setMode(mode == MODE_BELOW ? MODE_ATLEAST : MODE_BELOW);
    }

    public String modeLabel() {
        return mode == MODE_ATLEAST
                ? "Signal ab " + threshold + " Stueck"
                : "Signal unter " + threshold + " Stueck";
    }

    public long getLastAmount() {
        return lastAmount;
    }

    public boolean wasOnline() {
        return lastOnline;
    }

    // --- Takt --------------------------------------------------------------

    public static void serverTick(Level level, BlockPos pos, BlockState state, LevelEmitterBlockEntity be) {
        // This runs on every tick, so the signal follows the network's stock without delay.
        StorageNetwork network = NetworkManager.networkAt(level, pos);
        boolean online = (network != null) && network.isOnline();
        be.lastOnline = online;

        boolean wanted = false;
        // Without power, a network or a filter, the wanted state stays off in both modes, even in
        // MODE_BELOW where an amount of 0 would otherwise count as below the threshold.
        if (online && be.watched != null) {
            long amount = network.getAmount(be.watched);
            be.lastAmount = amount;
            // With a threshold of 64, an amount of 63 turns MODE_BELOW on and MODE_ATLEAST off,
            // while 64 does the opposite.
            wanted = (be.mode == MODE_ATLEAST) ? (amount >= be.threshold) : (amount < be.threshold);
        } else {
            be.lastAmount = 0;
        }
        // The block state is written only when it changes. Flag 3 both updates neighbours and
        // sends the change to clients, and the extra neighbour update passes the new signal on.
        if (state.getValue(LevelEmitterBlock.POWERED) != wanted) {
            level.setBlock(pos, state.setValue(LevelEmitterBlock.POWERED, wanted), 3);
            level.updateNeighborsAt(pos, state.getBlock());
        }
    }

    // --- INetworkNode ------------------------------------------------------

    @Override
    public String getNodeType() {
        return "level_emitter";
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
        if (level != null && !level.isClientSide()) {
            NetworkManager.onNodeRemoved(level, worldPosition, this);
        }
        super.setRemoved();
    }

    // --- Status ------------------------------------------------------------

    @Override
    public Component getStatusMessage() {
        // The status uses the filter's display name, or "nichts" when no filter is set.
        String what = getFilter().isEmpty() ? "nichts" : getFilter().getHoverName().getString();
        return Component.literal("§b[Pegelwaechter]§r Beobachtet: §e" + what
                + " §r| Schwelle: §e" + threshold
                + " §r| Regel: §e" + modeLabel()
                + " §r| Im Netz: §e" + lastAmount
                + " §r| Netz: " + (lastOnline ? "§averbunden" : "§ckein Strom"));
    }

    // --- NBT ---------------------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("Threshold", threshold);
        tag.putInt("Mode", mode);
        ItemStack stack = filterSlot.getItem(0);
        // The filter is written only when one is set; otherwise the key is left out.
        if (!stack.isEmpty()) {
            tag.put("Filter", stack.save(registries));
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        int saved = tag.getInt("Threshold");
        // A saved value of 0 or less, including a missing key, loads as the default of 64, and
        // larger values are capped at the maximum.
        threshold = (saved <= 0) ? 64 : Math.min(MAX_THRESHOLD, saved);
        mode = (tag.getInt("Mode") == MODE_ATLEAST) ? MODE_ATLEAST : MODE_BELOW;
        if (tag.contains("Filter")) {
            ItemStack stack = ItemStack.parse(registries, tag.getCompound("Filter")).orElse(ItemStack.EMPTY);
            // The loaded filter is cut down to a count of 1, the same as setFilter does.
            filterSlot.setItem(0, stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1));
        } else {
            filterSlot.setItem(0, ItemStack.EMPTY);
        }
        ItemStack now = filterSlot.getItem(0);
        // The key is rebuilt from the slot after loading, so it matches the filter; lastAmount
        // stays at its current value until the next tick.
        watched = now.isEmpty() ? null : StorageKey.fromStack(now);
    }
}
