/*
 * Defines the formation plane: it shares menu kind 1 with the export buses, keeps stock disabled,
 * and creates a FormationPlaneBlockEntity with its tier.
 */
package de.dratalix.quantumstorage.block;

import de.dratalix.quantumstorage.block.entity.FormationPlaneBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Formungsebene – nutzt dasselbe Menü-Typ wie der Export-Bus, ohne Bestände.
 */
public class FormationPlaneBlock extends BusBlock {
    public FormationPlaneBlock(BlockBehaviour.Properties properties, int tier) {
        super(properties, tier);
    }

    @Override
    protected String label() { return "Formungsebene"; }

    @Override
    protected int menuKind() { return 1; }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The menu title for this block is built as "Formungsebene T" followed by the block
        // entity's tier.
        return new FormationPlaneBlockEntity(pos, state, this.tier);
    }
}
