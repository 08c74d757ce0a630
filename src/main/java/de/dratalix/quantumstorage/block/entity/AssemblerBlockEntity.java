/*
 * Registers an "assembler" node with the network manager when it loads on the server and
 * unregisters it on removal. Its only state is the tier. The status line combines this unit's own
 * step rate for its tier with the total step rate and unit count that its network reports.
 */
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
 * Montage-Einheit — liefert {@link TierStats#assemblerSteps} Crafting-Schritte/Sekunde
 * an ihr eigenes Netz (mehrere Einheiten addieren sich). Hier nur Platzierung + Status.
 */
public class AssemblerBlockEntity extends BlockEntity implements INetworkNode, IStatusProvider {

    private final int tier;

    public AssemblerBlockEntity(BlockPos pos, BlockState state, int tier) {
        super(ModBlockEntities.ASSEMBLER_BE.get(), pos, state);
        // Clamped through TierStats.clamp, so the tier shown and the step-rate lookup both use the
        // clamped value.
        this.tier = TierStats.clamp(tier);
    }

    public int getTier() { return tier; }

    @Override public String getNodeType() { return "assembler"; }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && !level.isClientSide()) NetworkManager.onNodeAdded(level, worldPosition);
    }

    @Override
    public void setRemoved() {
        if (level != null && !level.isClientSide()) NetworkManager.onNodeRemoved(level, worldPosition, this);
        super.setRemoved();
    }

    @Override
    public Component getStatusMessage() {
        // own network, not global
        StorageNetwork network = level == null ? null
                : de.dratalix.quantumstorage.network.NetworkManager.networkAt(level, worldPosition);
        // If there is no level or no network at this position, both network totals read 0. The
        // unit's own tier rate is still shown.
        return Component.literal("§b[Montage-Einheit T" + tier + "]§r Tempo: §e" + TierStats.assemblerSteps(tier)
                + " Schritte/s §r| Im Netz zusammen: §e"
                + (network == null ? 0 : network.craftingStepsPerSecond())
                + " Schritte/s §r| Einheiten: §e"
                + (network == null ? 0 : network.getAssemblerCount()));
    }
}
