package de.dratalix.quantumstorage.block.entity;

import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.api.storage.StorageKey;
import de.dratalix.quantumstorage.block.BusBlock;
import de.dratalix.quantumstorage.init.ModBlockEntities;
import de.dratalix.quantumstorage.network.StorageNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Die Bauschiene
 *
 * Setzt gefilterte Bloecke aus dem Netz auf das Feld vor sich oder wirft
 * andere Items dort aus. Ohne Filter steht sie still.
 */
public class FormationPlaneBlockEntity extends BusBlockEntity {
    public FormationPlaneBlockEntity(BlockPos pos, BlockState state, int tier) {
        super(ModBlockEntities.FORMATION_PLANE_BE.get(), pos, state, tier);
    }

    /**
     * This works on the space in front, not on an inventory, so no item target is required.
     */
    @Override
    protected boolean needsTarget() { return false; }

    @Override
    protected void transfer(StorageNetwork network, IItemHandler target, int budget) {
        // Unlike the import buses, an empty filter here means nothing is done at all.
        if (level == null || !hasFilter()) return;
        BlockState state = getBlockState();
        if (!state.hasProperty(BusBlock.FACING)) return;
        Direction facing = state.getValue(BusBlock.FACING);
        BlockPos davor = worldPosition.relative(facing);

        // One budget is shared across the filter slots in order, so later slots get only what
        // earlier ones left.
        int uebrig = budget;
        for (int slot = 0; slot < filterCapacity() && uebrig > 0; slot++) {
            ItemStack filter = filterAt(slot);
            if (filter.isEmpty()) continue;
            uebrig -= gibAb(network, filter, davor, uebrig);
        }
    }

    /**
     * Legt, so viel das Feld fasst. Gibt zurueck, wie viel von der
     * Schiene ging, damit der naechste Filter den Rest bekommt.
     */
    private int gibAb(StorageNetwork network, ItemStack filter, BlockPos davor, int budget) {
        StorageKey key = StorageKey.fromStack(filter);

        // Bloecke brauchen das freie Feld, und weil sie einzeln gesetzt
        // werden, genuegt es, einen zu bestellen.
        if (filter.getItem() instanceof BlockItem) {
            // Only a replaceable space, such as air, can take a block.
            if (!level.getBlockState(davor).canBeReplaced()) return 0;
            // One item per call, so each filter slot sets at most one block per transfer.
            ItemStack geholt = network.extract(key, 1);
            if (geholt.isEmpty()) return 0;
            // The fetched item is checked again. If it is not a block item, it is returned to the
            // network and nothing counts as used.
            if (geholt.getItem() instanceof BlockItem blockItem) {
                // The default state is placed, so no orientation or other block properties come
                // from the item.
                level.setBlockAndUpdate(davor, blockItem.getBlock().defaultBlockState());
                return 1;
            }
            network.insert(geholt); // kein Block, zurueck ins Netz
            return 0;
        }

        /*
         * Alles andere wird geworfen. Es wird nur dann geworfen, wenn das
         * Feld frei ist und dort nichts mehr liegt, sonst haeuft sich vor
         * der Schiene ein Berg auf.
         */
        if (!level.getBlockState(davor).canBeReplaced()) return 0;
        // The next throw waits until the previous drop has gone from the space.
        if (liegtNochWas(davor)) return 0;

        // At most one stack is thrown per call. With a budget of 64 and a max stack of 16, 16 are
        // requested.
        int wollen = Math.min(budget, key.maxStackSize());
        if (wollen <= 0) return 0;
        ItemStack geholt = network.extract(key, wollen);
        if (geholt.isEmpty()) return 0;
        werfe(geholt, davor);
        // The network may deliver fewer than requested, and only the delivered count is charged.
        return geholt.getCount();
    }

    private boolean liegtNochWas(BlockPos davor) {
        // The box covers exactly the one block space in front.
        return !level.getEntitiesOfClass(ItemEntity.class, new AABB(davor)).isEmpty();
    }

    private void werfe(ItemStack stack, BlockPos davor) {
        ItemEntity drop = new ItemEntity(level,
                davor.getX() + 0.5, davor.getY() + 0.5, davor.getZ() + 0.5, stack);
        // With no motion the drop stays in that space, so liegtNochWas sees it on the next call.
        drop.setDeltaMovement(Vec3.ZERO);
        drop.setDefaultPickUpDelay();
        level.addFreshEntity(drop);
    }

    @Override
    public Component getStatusMessage(String label) {
        String was = hasFilter()
                ? "§e" + filterSummary("nichts")
                : "§8nichts - ohne Filter steht sie still";
        String platz = "§7unbekannt";
        // Without a level or a facing, the space is reported as unknown.
        if (level != null && getBlockState().hasProperty(BusBlock.FACING)) {
            BlockPos davor = worldPosition.relative(getBlockState().getValue(BusBlock.FACING));
            if (level.getBlockState(davor).canBeReplaced()) {
                platz = "§afrei - Bloecke werden gesetzt";
            } else if (liegtNochWas(davor)) {
                platz = "§7belegt, und davor liegt noch etwas - sie wartet";
            } else {
                platz = "§7belegt - es wird fallen gelassen";
            }
        }
        return Component.literal("§b[" + label + " T" + tier + "]§r Tempo: §e"
                + (TierStats.transferPerSecond(tier) * speedFactor())
                + " Items/s §r| Gibt ab: " + was
                + " §r| Platz davor: " + platz
                + " §r| Karten: §e" + upgradeSummary());
    }
}
