/*
 * Places cable blocks that carry this item's fixed channel and tier. getPlacementState reads the
 * block at the clicked position and merges the channel and tier into it, either extending an
 * existing CableBlock or starting from the default state. CableBlock.withConnections then resolves
 * the neighbour links, and canPlace decides whether the finished state is placed at all.
 */
package de.dratalix.quantumstorage.item;

import de.dratalix.quantumstorage.block.CableBlock;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Item for one cable channel and tier. On placement the resulting block state is
 * computed with all connections resolved; an existing cable block is extended.
 */
public class CableItem extends BlockItem {
    private final CableBlock.Channel channel;
    private final int tier;

    public CableItem(Block block, Properties properties, CableBlock.Channel channel, int tier) {
        super(block, properties);
        this.channel = channel;
        this.tier = tier;
    }

    public CableBlock.Channel getChannel() {
        return channel;
    }

    public int getTier() {
        return tier;
    }

    @Override
    public String getDescriptionId() {
        // Returns the translation key built from this item's own registration rather than the one
        // BlockItem would take from the placed block.
        return getOrCreateDescriptionId();
    }

    @Override
    protected BlockState getPlacementState(BlockPlaceContext context) {
        BlockState existing = context.getLevel().getBlockState(context.getClickedPos());
        BlockState base;
        // An existing cable keeps the state it already has, and this item's channel and tier are
        // added on top through CableBlock.with.
        if (existing.getBlock() instanceof CableBlock) {
            base = CableBlock.with(existing, channel, tier);
        } else {
            // A new cable starts with ITEMS cleared, so it begins without that flag unless
            // CableBlock.with sets it for this item.
            base = CableBlock.with(
                    getBlock().defaultBlockState().setValue(CableBlock.ITEMS, false), channel, tier);
        }
        base = CableBlock.withConnections(context.getLevel(), context.getClickedPos(), base);
        // A null result tells BlockItem that placement fails, so the item is not used up.
        return canPlace(context, base) ? base : null;
    }
}
