package de.dratalix.quantumstorage.item;

import de.dratalix.quantumstorage.client.ClientHooks;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Das Handbuch: Rechtsklick in die Luft öffnet dieselben Seiten wie die
 * Handbuch-Taste.
 */
public class HandbookItem extends Item {

    public HandbookItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Only the client opens the screen. ClientHooks keeps the wiki classes off a server, and
        // the server changes nothing.
        if (level.isClientSide()) {
            ClientHooks.openWiki();
        }
        return InteractionResultHolder.success(player.getItemInHand(hand));
    }
}
