/*
 * Holds nine item slots of encoded patterns for a storage network and hands their decoded
 * PatternData to callers through forEachPattern. A listener on the container marks the block
 * entity dirty after every slot change. On the server it also asks the network at this position to
 * refresh its patterns, so player edits and loading all go through the same refresh path. onLoad
 * and setRemoved register and unregister the position with NetworkManager on the server only.
 * Occupied slots are saved as a list of slot-indexed item entries.
 */
package de.dratalix.quantumstorage.block.entity;

import de.dratalix.quantumstorage.api.IStatusProvider;
import de.dratalix.quantumstorage.api.crafting.PatternData;
import de.dratalix.quantumstorage.init.ModBlockEntities;
import de.dratalix.quantumstorage.item.PatternItem;
import de.dratalix.quantumstorage.network.INetworkNode;
import de.dratalix.quantumstorage.network.NetworkManager;
import de.dratalix.quantumstorage.network.StorageNetwork;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Pattern Provider — makes the encoded patterns in its slots available to the storage network.
 *
 * <p>9 slots for encoded Pattern items. The provider itself does no crafting; whenever
 * its slots change, the network is told to refresh its patterns.</p>
 */
public class PatternProviderBlockEntity extends BlockEntity implements INetworkNode, IStatusProvider {

    /** Nine pattern slots. */
    public static final int SLOTS = 9;

    private final SimpleContainer patterns = new SimpleContainer(SLOTS);

    public PatternProviderBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PATTERN_PROVIDER_BE.get(), pos, state);
        // The listener fires on every container change, including the setItem calls made by
        // loadAdditional. tellNetwork returns early when no level is set yet.
        patterns.addListener(c -> { setChanged(); tellNetwork(); });
    }

    public SimpleContainer getPatternContainer() {
        return patterns;
    }

    /** All valid encoded patterns of the slots. */
    public void forEachPattern(Consumer<PatternData> action) {
        for (int i = 0; i < SLOTS; i++) {
            // A null result, or a pattern that fails isValid, is skipped, so the action only
            // receives patterns that pass both checks.
            PatternData data = PatternItem.dataOf(patterns.getItem(i));
            if (data != null && data.isValid()) {
                action.accept(data);
            }
        }
    }

    /** Number of slots holding an encoded pattern (for the status line). */
    public int encodedCount() {
        int count = 0;
        for (int i = 0; i < SLOTS; i++) {
            // Counts with isEncoded alone, without the isValid check used by forEachPattern, so an
            // encoded but invalid pattern still counts here.
            if (PatternItem.isEncoded(patterns.getItem(i))) {
                count++;
            }
        }
        return count;
    }

    private void tellNetwork() {
        // Client-side copies, and block entities that are not yet in a level, have no network to
        // refresh.
        if (level == null || level.isClientSide()) {
            return;
        }
        // networkAt can return null when this position belongs to no network; the change is then
        // not reported anywhere.
        StorageNetwork network = NetworkManager.networkAt(level, worldPosition);
        if (network != null) {
            network.refreshPatterns();
        }
    }

    @Override
    public String getNodeType() {
        return "pattern_provider";
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Only the server side registers this position as a network node.
        if (level != null && !level.isClientSide()) {
            NetworkManager.onNodeAdded(level, worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        // The node is reported as removed before the base class marks the block entity removed.
        if (level != null && !level.isClientSide()) {
            NetworkManager.onNodeRemoved(level, worldPosition, this);
        }
        super.setRemoved();
    }

    @Override
    public Component getStatusMessage() {
        // A null level is treated like having no network, and the craftable count then shows 0.
        StorageNetwork network = level == null ? null : NetworkManager.networkAt(level, worldPosition);
        String net = network == null ? "§ckein Netz" : "§averbunden";
        return Component.literal("§b[Muster-Bereitsteller]§r Muster: §e" + encodedCount() + "§7/§e" + SLOTS
            + " §r| Im Netz herstellbar: §e" + (network == null ? 0 : network.getPatternCount())
            + " §r| Netz: " + net);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag list = new ListTag();
        for (int i = 0; i < SLOTS; i++) {
            ItemStack stack = patterns.getItem(i);
            // Empty slots are skipped, so the list holds only occupied slots, each tagged with its
            // index. For example, patterns in slots 0 and 4 give two entries, with Slot 0 and Slot
            // 4.
            if (!stack.isEmpty()) {
                CompoundTag entry = new CompoundTag();
                entry.putByte("Slot", (byte) i);
                entry.put("Item", stack.save(registries));
                list.add(entry);
            }
        }
        // When all slots are empty, no Patterns key is written; loadAdditional treats a missing
        // key as nine empty slots.
        if (!list.isEmpty()) {
            tag.put("Patterns", list);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Clearing every slot first makes slots without a saved entry empty, instead of keeping
        // their earlier contents.
        for (int i = 0; i < SLOTS; i++) {
            patterns.setItem(i, ItemStack.EMPTY);
        }
        if (!tag.contains("Patterns")) {
            return;
        }
        ListTag list = tag.getList("Patterns", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            // Entries whose slot lies outside 0..8 are ignored, and a stack that fails to parse
            // becomes empty.
            int slot = entry.getByte("Slot");
            if (slot >= 0 && slot < SLOTS) {
                patterns.setItem(slot,
                    ItemStack.parse(registries, entry.getCompound("Item")).orElse(ItemStack.EMPTY));
            }
        }
    }
}
