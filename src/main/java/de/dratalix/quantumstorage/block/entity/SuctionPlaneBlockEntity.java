/*
 * Pulls dropped items that lie in the block space in front of the plane into the storage network,
 * and reports how many items lie there. The face comes from the block state's FACING property.
 * Each transfer call works through the item entities in a slightly enlarged box in front of that
 * face. It inserts only filter-matching items and only as many as the network accepts. A per-call
 * budget limits the total number of items moved. The status message scans the same box and counts
 * every living drop there, whether or not it matches the filter.
 */
package de.dratalix.quantumstorage.block.entity;

import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.block.BusBlock;
import de.dratalix.quantumstorage.init.ModBlockEntities;
import de.dratalix.quantumstorage.network.StorageNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Saugfläche: nimmt passende Items auf, die im angrenzenden Block vor ihr
 * auf dem Boden liegen, und schiebt sie ins Netz.
 */
public class SuctionPlaneBlockEntity extends BusBlockEntity {

    /** Zugabe, um die der Suchbereich vor der Fläche vergrößert wird. */
    private static final double RAND = 0.1;

    public SuctionPlaneBlockEntity(BlockPos pos, BlockState state, int tier) {
        super(ModBlockEntities.SUCTION_PLANE_BE.get(), pos, state, tier);
    }

    @Override
    protected boolean needsTarget() {
        // Returns false: transfer never reads its target argument and takes its items only from
        // the floor space in front of the face.
        return false;
    }

    @Override
    protected void transfer(StorageNetwork network, IItemHandler target, int budget) {
        if (level == null) {
            return;
        }
        BlockState state = getBlockState();
        // Without a FACING property there is no front side to scan, so nothing is moved.
        if (!state.hasProperty(BusBlock.FACING)) {
            return;
        }

        Direction facing = state.getValue(BusBlock.FACING);
        // The box is the neighbour block's unit cube grown by RAND on every side. For a plane at
        // (0,64,0) facing north it spans x -0.1..1.1, y 63.9..65.1, z -1.1..0.1.
        AABB bereich = new AABB(worldPosition.relative(facing)).inflate(RAND);
        int moved = 0;

        for (ItemEntity drop : level.getEntitiesOfClass(ItemEntity.class, bereich)) {
            // The budget caps the total number of items moved across all drops in one call, not
            // the number moved per drop.
            if (moved >= budget) {
                break;
            }
            if (!drop.isAlive()) {
                continue;
            }
            ItemStack stack = drop.getItem();
            if (stack.isEmpty() || !matchesFilter(stack)) {
                continue;
            }

            // For example, with budget 16, moved 10 and a drop of 32, wollen is 6. The simulation
            // then reports how many of those 6 the network would take.
            int wollen = Math.min(budget - moved, stack.getCount());
            int passt = network.simulateInsert(stack.copyWithCount(wollen));
            if (passt <= 0) {
                continue;
            }

            // Nur einfuegen, was wirklich reinpasst (Netz voll -> Stapel bleibt liegen).
            ItemStack rest = network.insert(stack.copyWithCount(passt));
            // insert returns the leftover, so wirklich is the count that really entered the
            // network.
            int wirklich = passt - rest.getCount();
            if (wirklich <= 0) {
                continue;
            }

            // Setting a copy of the shrunk stack back on the entity passes the new count on. An
            // empty drop is discarded instead.
            stack.shrink(wirklich);
            if (stack.isEmpty()) {
                drop.discard();
            } else {
                drop.setItem(stack.copy());
            }
            // Only items actually inserted are counted against the budget.
            moved += wirklich;
        }
    }

    @Override
    public Component getStatusMessage(String label) {
        int liegen = 0;
        if (level != null && getBlockState().hasProperty(BusBlock.FACING)) {
            Direction facing = getBlockState().getValue(BusBlock.FACING);
            AABB bereich = new AABB(worldPosition.relative(facing)).inflate(RAND);
            // The count covers the same box as transfer but ignores the filter.
            for (ItemEntity drop : level.getEntitiesOfClass(ItemEntity.class, bereich)) {
                if (drop.isAlive()) {
                    liegen += drop.getItem().getCount();
                }
            }
        }
        // The shown speed is the tier's per-second rate multiplied by speedFactor.
        return Component.literal("§b[" + label + " T" + tier + "]§r Tempo: §e"
                + TierStats.transferPerSecond(tier) * speedFactor() + " Items/s §r"
                + "| Nimmt: §e" + filterSummary("alles") + " §r"
                + "| Vor ihr liegen: §e" + liegen + " Stueck §r"
                + "| Karten: §e" + upgradeSummary());
    }
}
