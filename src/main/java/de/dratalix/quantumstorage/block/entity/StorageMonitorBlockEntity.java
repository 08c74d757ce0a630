/*
 * Tracks how many items of one chosen kind the storage network at this block holds. Every 20 game
 * ticks, serverTick calls refresh. refresh reads the amount from the network at this position if
 * that network is online, and uses OFFLINE otherwise. Only when the value changes does it store it
 * and call push, which marks the entity as changed and sends a block update. The update tag
 * carries the same fields as the save data, so clients receive both the chosen stack and the
 * amount. onLoad and setRemoved register and unregister the block with NetworkManager on the
 * server only.
 */
package de.dratalix.quantumstorage.block.entity;

import de.dratalix.quantumstorage.api.IStatusProvider;
import de.dratalix.quantumstorage.api.storage.StorageKey;
import de.dratalix.quantumstorage.init.ModBlockEntities;
import de.dratalix.quantumstorage.network.INetworkNode;
import de.dratalix.quantumstorage.network.NetworkManager;
import de.dratalix.quantumstorage.network.StorageNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Bestandsanzeige — zeigt, wie viel von EINER Sorte im Netz liegt.
 *
 * <p>Der Block liest das Netz in seinem eigenen {@link #serverTick} und
 * meldet sich nur beim Client, wenn sich etwas geaendert hat.
 */
public class StorageMonitorBlockEntity extends BlockEntity implements INetworkNode, IStatusProvider {

    /** Nachlese-Takt: 20 Ticks = 1 Sekunde. */
    private static final int TAKT = 20;

    /** "Wert nicht bekannt" — von einem echten Bestand nie belegt. */
    public static final long OFFLINE = -1L;

    /** Beobachtete Sorte. */
    private StorageKey watched;
    /**
     * Stack and key are always set together, in setWatched, clearWatched and loadAdditional.
     * watched is null exactly when this stack is empty.
     */
    private ItemStack watchedStack = ItemStack.EMPTY;
    /** Letzter gesehener Bestand, {@code -1} = kein Netz oder kein Strom. */
    private long amount = OFFLINE;

    public StorageMonitorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.STORAGE_MONITOR_BE.get(), pos, state);
    }

    public ItemStack getWatchedStack() {
        return watchedStack;
    }

    public long getAmount() {
        return amount;
    }

    public boolean hasWatched() {
        return !watchedStack.isEmpty();
    }

    // ----------------------------------------------------------------------
    // INetworkNode
    // ----------------------------------------------------------------------

    @Override
    public String getNodeType() {
        return "monitor";
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && !level.isClientSide()) {
            // Only the server side joins the network. Clients just show the synced values.
            NetworkManager.onNodeAdded(level, worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        if (level != null && !level.isClientSide()) {
            // The block leaves the network before the base removal runs.
            NetworkManager.onNodeRemoved(level, worldPosition, this);
        }
        super.setRemoved();
    }

    // ----------------------------------------------------------------------
    // Belegen / Freigeben / Lesen
    // ----------------------------------------------------------------------

    /** Belegt den Monitor mit der Sorte dieses Stacks. */
    public void setWatched(ItemStack stack) {
        // An empty stack counts as a request to clear the choice.
        if (stack.isEmpty()) {
            clearWatched();
            return;
        }
        // A single-item copy keeps the caller's stack untouched and keeps the saved stack small.
        watchedStack = stack.copyWithCount(1);
        watched = StorageKey.fromStack(watchedStack);
        // Resetting to OFFLINE forces the next refresh to see a change. For example, a network
        // amount of 0 differs from -1, so it gets pushed.
        amount = OFFLINE;
        push();
    }

    public void clearWatched() {
        watchedStack = ItemStack.EMPTY;
        watched = null;
        amount = OFFLINE;
        push();
    }

    /** Speichern und dem Client den neuen Stand schicken. */
    private void push() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(),
                    Block.UPDATE_ALL);
        }
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state,
            StorageMonitorBlockEntity be) {
        // Reads happen only when game time is a multiple of 20, such as 40 or 60.
        if (level.getGameTime() % TAKT != 0) return;
        be.refresh();
    }

    /**
     * Liest den Bestand neu aus dem Netz und meldet sich nur bei <b>Aenderung</b>.
     *
     * @return der aktuelle Bestand, {@link #OFFLINE} wenn unbekannt
     */
    public long refresh() {
        // On the client this returns the value that arrived with the last update.
        if (level == null || level.isClientSide()) return amount;
        long jetzt = OFFLINE;
        if (watched != null) {
            StorageNetwork network = NetworkManager.networkAt(level, worldPosition);
            if (network != null && network.isOnline()) {
                jetzt = network.getAmount(watched);
            }
        }
        // Pushing only on a change avoids a block update every 20 ticks while the amount stays the
        // same.
        if (jetzt != amount) {
            amount = jetzt;
            push();
        }
        return amount;
    }

    // ----------------------------------------------------------------------
    // Status
    // ----------------------------------------------------------------------

    @Override
    public Component getStatusMessage() {
        if (watchedStack.isEmpty()) {
            return Component.literal("§b[Bestandsanzeige]§r Keine Sorte gewaehlt §7"
                    + "- mit einem Item rechtsklicken");
        }
        // Negativer Bestand heisst: kein Netz oder kein Strom
        String zahl = amount < 0 ? "§ckein Netz oder kein Strom" : "§e" + amount;
        return Component.literal("§b[Bestandsanzeige]§r Sorte: §e"
                + watchedStack.getHoverName().getString() + " §r| Im Netz: " + zahl);
    }

    /** Der Schraubenschluessel loescht die gewaehlte Sorte (nur serverseitig). */
    @Override
    public Component onWrenchAdjust() {
        // Returning null on the client leaves the handling to the server side.
        if (level == null || level.isClientSide()) return null;
        if (watchedStack.isEmpty()) {
            return Component.literal("§b[Bestandsanzeige]§r Hier ist schon nichts gewaehlt.");
        }
        clearWatched();
        return Component.literal("§b[Bestandsanzeige]§r Sorte geloescht.");
    }

    // ----------------------------------------------------------------------
    // Persistenz & Sync
    // ----------------------------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // An empty choice writes no Watched key, and loading then falls back to an empty stack.
        if (!watchedStack.isEmpty()) {
            tag.put("Watched", watchedStack.save(registries));
        }
        tag.putLong("Amount", amount);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        watchedStack = tag.contains("Watched")
                ? ItemStack.parse(registries, tag.getCompound("Watched")).orElse(ItemStack.EMPTY)
                : ItemStack.EMPTY;
        watched = watchedStack.isEmpty() ? null : StorageKey.fromStack(watchedStack);
        // A missing Amount key reads as OFFLINE rather than 0, so no stock is shown before the
        // first refresh.
        amount = tag.contains("Amount") ? tag.getLong("Amount") : OFFLINE;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Putting the full save data into the update tag gives the client the chosen stack and
        // amount on chunk load and after sendBlockUpdated.
        saveAdditional(tag, registries);
        return tag;
    }

    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so it carries the same fields as the save.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
