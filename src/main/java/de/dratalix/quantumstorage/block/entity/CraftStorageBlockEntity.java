package de.dratalix.quantumstorage.block.entity;

import de.dratalix.quantumstorage.api.IStatusProvider;
import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.init.ModBlockEntities;
import de.dratalix.quantumstorage.network.INetworkNode;
import de.dratalix.quantumstorage.network.NetworkManager;
import de.dratalix.quantumstorage.network.StorageNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Arbeitsspeicher für Handwerks-Aufträge. Mehrere Speicher im selben Netz
 * bestimmen zusammen, wie viele Schritte ein Auftrag haben darf.
 */
public class CraftStorageBlockEntity extends BlockEntity implements INetworkNode, IStatusProvider {
    /** Aktueller Tier Level dieses Speichers. */
    private final int tier;

    /** Baut das Blockentity für eine bestimmte Tier Stufe. */
    public CraftStorageBlockEntity(BlockPos pos, BlockState state, int tier) {
        super(ModBlockEntities.CRAFT_STORAGE_BE.get(), pos, state);
        // Only the clamped tier is kept, and it is what craftStorageSteps and the status line use.
        this.tier = TierStats.clamp(tier);
    }

    /** Liefert die Upgrade Stufe dieses Speichers. */
    public int getTier() {
        return tier;
    }

    /** Liefert den Node Typ für das Netzwerksystem. */
    @Override
    public String getNodeType() {
        return "craft_storage";
    }

    /** Meldet den Speicher dem zuständigen Netzwerk sobald er geladen ist. */
    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && !level.isClientSide()) {
            NetworkManager.onNodeAdded(level, worldPosition);
        }
    }

    /** Entfernt den Speicher sauber aus dem Netzwerk wenn er nicht mehr existiert. */
    @Override
    public void setRemoved() {
        if (level != null && !level.isClientSide()) {
            // Deregister while level is still set, before the superclass marks the entity removed.
            NetworkManager.onNodeRemoved(level, worldPosition, this);
        }
        super.setRemoved();
    }

    /** Liefert die Statusmeldung dieses Speichers. */
    @Override
    public Component getStatusMessage() {
        StorageNetwork net = level == null ? null : NetworkManager.networkAt(level, worldPosition);
        // Shows this block's own step count next to the network total from craftingJobLimit.
        // Without a level or network the total reads 0.
        return Component.literal("§b[Handwerks-Speicher T" + tier + "]§r Platz: §e"
                + TierStats.craftStorageSteps(tier) + " Schritte §r| Im Netz zusammen: §e"
                + (net == null ? 0 : net.craftingJobLimit()) + " Schritte je Auftrag");
    }
}
