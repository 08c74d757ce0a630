package de.dratalix.quantumstorage.block;

import de.dratalix.quantumstorage.block.entity.WirelessPointBlockEntity;
import de.dratalix.quantumstorage.network.NetworkManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Funk-Zugangspunkt — ein Block am Netz, ueber den das Funk-Terminal das Netz
 * erreicht. Gekoppelt und geoeffnet wird ueber das Funk-Terminal selbst.
 *
 * <p>Die Dimensions-Variante ({@link #istUeberDimensionen()}) ist ein Punkt der
 * Stufe 5, der aus jeder Welt erreichbar ist.
 */
public class WirelessPointBlock extends Block implements EntityBlock {

    private final int tier;

    /** Erreichbar aus jeder Welt, ohne Entfernungsgrenze. */
    private final boolean ueberDimensionen;

    public WirelessPointBlock(BlockBehaviour.Properties properties, int tier) {
        this(properties, tier, false);
    }

    public WirelessPointBlock(BlockBehaviour.Properties properties, int tier, boolean ueberDimensionen) {
        super(properties);
        this.tier = tier;
        this.ueberDimensionen = ueberDimensionen;
    }

    public int getTier() {
        return tier;
    }

    /** Dimensions-Zugangspunkt? Die Block-Entity fragt das jedes Mal hier ab. */
    public boolean istUeberDimensionen() {
        return ueberDimensionen;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WirelessPointBlockEntity(pos, state, tier);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Registers the node with the network on placement, on the server only, so a point set
        // into a live network is known at once.
        if (!level.isClientSide()) NetworkManager.onNodeAdded(level, pos);
    }
}
