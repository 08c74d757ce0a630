/*
 * Adds a tiered storage node to the network. newBlockEntity passes the constructor's tier into
 * CraftStorageBlockEntity, and placement on the server registers the position with NetworkManager.
 * The block overrides neither ticking nor removal, so this class drops nothing when it is broken.
 */
package de.dratalix.quantumstorage.block;

import de.dratalix.quantumstorage.block.entity.CraftStorageBlockEntity;
import de.dratalix.quantumstorage.network.NetworkManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Handwerks-Speicher — zusammen mit den anderen Speichern des Netzes bestimmt
 * er, wie viele Schritte ein Auftrag haben darf. Kein Menü, kein Ticker; den
 * Stand zeigt der Schraubenschlüssel.
 */
public class CraftStorageBlock extends Block implements EntityBlock {

    /**
     * Read by getTier and copied into each new block entity. It never changes after construction.
     */
    private final int tier;

    public CraftStorageBlock(BlockBehaviour.Properties properties, int tier) {
        super(properties);
        this.tier = tier;
    }

    public int getTier() {
        return tier;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CraftStorageBlockEntity(pos, state, tier);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Registration follows the base placement and is skipped on the client.
        if (!level.isClientSide()) NetworkManager.onNodeAdded(level, pos);
    }
}
