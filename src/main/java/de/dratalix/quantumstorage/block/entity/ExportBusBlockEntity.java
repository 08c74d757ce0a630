package de.dratalix.quantumstorage.block.entity;

import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.api.storage.StorageKey;
import de.dratalix.quantumstorage.init.ModBlockEntities;
import de.dratalix.quantumstorage.network.StorageNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/**
 * pulls whatever the filter lists out of the network and pushes it into
 * the target inventory.
 */
public class ExportBusBlockEntity extends BusBlockEntity {

    /** targets with more slots than this are not counted for stocking */
    private static final int MAX_COUNT_SLOTS = 256;

    /** runtime only: the fill mode cannot count a target beyond
     *  MAX_COUNT_SLOTS and degrades to plain pushing in it */
    private boolean targetTooBig = false;

    public ExportBusBlockEntity(BlockPos pos, BlockState state, int tier) {
        super(ModBlockEntities.EXPORT_BUS_BE.get(), pos, state, tier);
    }

    @Override
    protected boolean usesCraftingCard() {
        return true;
    }

    // -- fill stock -----------------------------------------------------------

    /** fill mode is only available from a certain tier on */
    public boolean canStock() {
        return tier >= de.dratalix.quantumstorage.api.TierStats.stockFromTier();
    }

    /** in fill mode the bus counts what already sits in the target per
     *  filter and only fills up to the stock value. */
    @Override
    protected void transfer(StorageNetwork net, IItemHandler target, int budget) {
        // without a filter the bus moves nothing.
        if (!hasFilter()) return;
        // recomputed on every transfer. counting scans every target slot, so larger targets skip
        // stocking. the status line reads this flag.
        targetTooBig = target.getSlots() > MAX_COUNT_SLOTS;
        boolean stocking = canStock() && !targetTooBig;

        int left = budget;
        // one budget is shared by all filters in slot order, so earlier filters are served first.
        for (int slot = 0; slot < filterCapacity() && left > 0; slot++) {
            ItemStack filter = filterAt(slot);
            if (filter.isEmpty()) continue;
            // a stock value of 0 means plain pushing with no count limit.
            left -= push(net, target, filter, stocking ? stockAt(slot) : 0, left);
        }
    }

    /** moves one filter (up to what is still owed to stock) towards the
     *  target; with a crafting card a shortfall is ordered. what the target
     *  cannot take flows straight back into the net. */
    private int push(StorageNetwork net, IItemHandler target, ItemStack filter, int wantInTarget, int budget) {
        StorageKey key = StorageKey.fromStack(filter);
        // at most one stack per filter per call, and never more than the budget left.
        int wanted = Math.min(budget, key.maxStackSize());
        int orderAmount = key.maxStackSize();
        if (wantInTarget > 0) {
            // example: stock 100, 70 already in the target, stack size 64, budget 50. missing is
            // 30, so 30 are pulled and at most 30 are ordered.
            int missing = wantInTarget - countInTarget(target, filter);
            if (missing <= 0) return 0; // stock full
            wanted = Math.min(wanted, missing);
            orderAmount = Math.min(missing, key.maxStackSize());
        }
        if (wanted <= 0) return 0;

        ItemStack pulled = net.extract(key, wanted);
        // an order is placed whenever the pull came up short, even when nothing was pulled.
        // without stocking, a full stack is ordered.
        if (hasCraftingCard() && pulled.getCount() < wanted) {
            bestelleNach(net, key, orderAmount);
        }
        if (pulled.isEmpty()) return 0;
        int before = pulled.getCount();
        ItemStack leftover = ItemHandlerHelper.insertItem(target, pulled, false);
        if (!leftover.isEmpty()) {
            net.insert(leftover); // return what the target did not take
        }
        // counts only what reached the target. the part returned to the network does not use up
        // budget.
        return before - leftover.getCount();
    }

    /** what sits in the whole target that matches this filter. */
    private int countInTarget(IItemHandler target, ItemStack filter) {
        int slots = target.getSlots();
        int have = 0;
        for (int i = 0; i < slots; i++) {
            ItemStack inSlot = target.getStackInSlot(i);
            // matches go through sameSort and are summed over every slot of the target.
            if (!inSlot.isEmpty() && sameSort(filter, inSlot)) {
                have += inSlot.getCount();
            }
        }
        return have;
    }

    // -- status display -------------------------------------------------------

    @Override
    public Component getStatusMessage(String label) {
        StringBuilder what = new StringBuilder();
        if (hasFilter()) {
            int shown = 0;
            for (FilterEntry e : getFilters()) {
                if (shown > 0) what.append("§7, ");
                // shows at most three filters, then "+N" for the rest.
                if (shown == 3) {
                    what.append("§7+").append(getFilters().size() - 3);
                    break;
                }
                what.append("§e").append(e.stack().getHoverName().getString());
                if (canStock() && e.stock() > 0) {
                    what.append("§7 bis §e").append(e.stock());
                }
                shown++;
            }
        } else {
            what.append("§8nichts - ohne Filter steht er still");
        }
        return Component.literal("§b[" + label + " T" + tier + "]§r Tempo: §e"
                + de.dratalix.quantumstorage.api.TierStats.transferPerSecond(tier) * speedFactor() + " Items/s "
                + "§r| Schiebt: " + what
                + " §r| Nachfuellen: "
                + (canStock() ? "§aja" : "§7erst ab T" + de.dratalix.quantumstorage.api.TierStats.stockFromTier())
                + " §r| Karten: §e" + upgradeSummary()
                + (targetTooBig ? " §r| §cZiel zu gross zum Nachzaehlen" : ""));
    }
}
