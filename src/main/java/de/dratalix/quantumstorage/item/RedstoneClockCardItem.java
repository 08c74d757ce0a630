/*
 * Card that changes how many cards a RedstoneClockBlockEntity holds, and so how short its interval
 * can get through minInterval. On the server the target must be such a clock, and Sicherheit.darf
 * must allow Rechte.EINSTELLEN for the player. Sneaking then removes one card and hands it back.
 * Otherwise one card is inserted, up to two per clock. An insertion only stays when it actually
 * lowers minInterval: the count is raised first and restored if the interval did not change. Each
 * successful change plays a wrench sound and reports the new interval.
 */
package de.dratalix.quantumstorage.item;

import de.dratalix.quantumstorage.api.MachineSound;
import de.dratalix.quantumstorage.api.Rechte;
import de.dratalix.quantumstorage.api.Sicherheit;
import de.dratalix.quantumstorage.block.entity.RedstoneClockBlockEntity;
import de.dratalix.quantumstorage.init.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Uhr-Karte fuer die Redstone-Uhr: Rechtsklick macht den schnellsten Takt einen Schritt
 * schneller, bis zu zwei Karten je Uhr. Schleichen + Rechtsklick holt eine Karte zurueck.
 */
public class RedstoneClockCardItem extends Item {

    public RedstoneClockCardItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // Any other block is refused before the permission check runs.
        if (!(blockEntity instanceof RedstoneClockBlockEntity uhr)) {
            say(player, "§c[Uhr-Karte]§r Die passt nur in eine Redstone-Uhr.");
            return InteractionResult.CONSUME;
        }
        // On refusal neither the clock's card count nor the held card changes.
        if (!Sicherheit.darf(level, pos, player, Rechte.EINSTELLEN)) {
            Sicherheit.abweisen(player, Rechte.EINSTELLEN);
            return InteractionResult.CONSUME;
        }

        // With no player the action is always an insertion.
        boolean herausholen = player != null && player.isShiftKeyDown();
        int jetzt = uhr.getKarten();
        if (herausholen) {
            if (jetzt <= 0) {
                say(player, "§c[Uhr-Karte]§r Hier steckt keine Karte drin.");
                return InteractionResult.CONSUME;
            }
            // The count is lowered first, so the message reads the interval that is now in effect.
            uhr.setKarten(jetzt - 1);
            gib(level, player, pos);
            MachineSound.once(level, pos, MachineSound.WRENCH, 0.5f, 1.3f, 0);
            say(player, "§a[Uhr-Karte]§r Eine Karte heraus - schnellster Takt jetzt §e"
                    + uhr.minInterval() + " Ticks§r.");
            return InteractionResult.CONSUME;
        }

        // A clock already holding 2 cards refuses another, and the card stays in hand.
        if (jetzt >= 2) {
            say(player, "§c[Uhr-Karte]§r Mehr als 2 Karten nimmt eine Uhr nicht an.");
            return InteractionResult.CONSUME;
        }
        // The interval before the change is kept to detect whether the new card has any effect.
        int vorher = uhr.minInterval();
        uhr.setKarten(jetzt + 1);
        // For example, if minInterval gives the same number of ticks with one card and with two,
        // the count returns to one and nothing is consumed.
        if (uhr.minInterval() == vorher) {
            // Schon am Minimum: Einsetzen zuruecknehmen, die Karte bleibt in der Hand.
            uhr.setKarten(jetzt);
            say(player, "§c[Uhr-Karte]§r Diese Uhr taktet schon so schnell wie moeglich ("
                    + vorher + " Ticks).");
            return InteractionResult.CONSUME;
        }
        // Creative players keep the card. With no player at all, the card is still taken.
        if (player == null || !player.isCreative()) {
            context.getItemInHand().shrink(1);
        }
        MachineSound.once(level, pos, MachineSound.WRENCH, 0.7f, 0.9f, 0);
        say(player, "§a[Uhr-Karte]§r Eingesetzt - schnellster Takt jetzt §e" + uhr.minInterval()
                + " Ticks§r statt " + vorher + ". Schleichen + Schraubenschluessel schaltet weiter.");
        return InteractionResult.CONSUME;
    }

    private static void gib(Level level, Player player, BlockPos pos) {
        ItemStack karte = new ItemStack(ModItems.REDSTONE_CLOCK_CARD.get());
        if (player != null && player.getInventory().add(karte)) {
            return;
        }
        // The card is centred over the block and dropped on its top face whenever the inventory
        // cannot take it.
        Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 1.0,
                pos.getZ() + 0.5, karte);
    }

    private static void say(Player player, String text) {
        // Without a player the message is skipped.
        if (player != null) player.sendSystemMessage(Component.literal(text));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
            List<Component> lines, TooltipFlag flag) {
        lines.add(Component.literal("§7Rechtsklick auf eine Redstone-Uhr: ein Schritt schnellerer Takt."));
        // The two-card limit matches the check in useOn; the tick value here is only text.
        lines.add(Component.literal("§8Bis zu 2 Karten je Uhr, nicht unter 2 Ticks."));
        lines.add(Component.literal("§8Schleichen + Rechtsklick holt eine Karte zurueck."));
    }
}
