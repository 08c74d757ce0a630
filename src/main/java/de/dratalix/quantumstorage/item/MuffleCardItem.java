/*
 * Card that raises or lowers a block entity's muffle level through IMuffleable, kept between 0 and
 * 3 by the checks here. The client only returns SUCCESS, and all changes happen on the server.
 * There the target must implement IMuffleable. Sneaking then lowers the level by one and hands a
 * new card back, into the inventory or dropped above the block. Otherwise the level rises by one
 * and the held card is used up unless the player is in creative. Each successful change plays a
 * sound and sends a chat message with the new level.
 */
package de.dratalix.quantumstorage.item;

import de.dratalix.quantumstorage.api.IMuffleable;
import de.dratalix.quantumstorage.api.MachineSound;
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
 * <b>Schalldaempfer-Karte</b>: using a card on a noisy machine quiets it one step; with three
 * cards the machine is silent. Sneaking + using takes a card back out (into the inventory, or
 * dropped on top of the machine).
 *
 * <p>The muffle level is stored by the machine itself via {@link IMuffleable}.
 */
public class MuffleCardItem extends Item {

    public MuffleCardItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        // The client changes nothing; the server reads and writes the machine's level and sends
        // the messages.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!(blockEntity instanceof IMuffleable machine)) {
            say(player, "§c[Schalldaempfer]§r Dieser Block macht keinen Laerm.");
            // CONSUME also on refusal, so this click ends here without any further item use.
            return InteractionResult.CONSUME;
        }

        // With no player the action is always an insertion.
        boolean herausholen = player != null && player.isShiftKeyDown();
        int jetzt = machine.getMuffle();
        if (herausholen) {
            if (jetzt <= 0) {
                say(player, "§c[Schalldaempfer]§r Hier steckt keine Karte drin.");
                return InteractionResult.CONSUME;
            }
            // The level drops before the card is returned: a machine at 2 goes to 1 and yields one
            // card.
            machine.setMuffle(jetzt - 1);
            gib(level, player, pos);
            MachineSound.once(level, pos, MachineSound.MUFFLE, 0.6f, 1.2f, 0);
            say(player, "§a[Schalldaempfer]§r Eine Karte heraus - jetzt §e"
                    + IMuffleable.describe(machine.getMuffle()) + "§r.");
            return InteractionResult.CONSUME;
        }

        // At level 3 the insertion is refused and the card stays in hand.
        if (jetzt >= 3) {
            say(player, "§c[Schalldaempfer]§r Diese Maschine ist schon stumm.");
            return InteractionResult.CONSUME;
        }
        machine.setMuffle(jetzt + 1);
        // Creative players keep the card. With no player at all, the card is still taken.
        if (player == null || !player.isCreative()) {
            context.getItemInHand().shrink(1);
        }
        MachineSound.once(level, pos, MachineSound.MUFFLE, 0.8f, 0.9f, 0);
        say(player, "§a[Schalldaempfer]§r Jetzt §e" + IMuffleable.describe(machine.getMuffle()) + "§r.");
        return InteractionResult.CONSUME;
    }

    private static void gib(Level level, Player player, BlockPos pos) {
        ItemStack karte = new ItemStack(ModItems.MUFFLE_CARD.get());
        // Inventory.add returns true only when the whole stack was taken in. Otherwise the card is
        // dropped instead.
        if (player != null && player.getInventory().add(karte)) {
            return;
        }
        // Offsets of 0.5 centre the drop on the block, and 1.0 puts it on the top face.
        Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, karte);
    }

    private static void say(Player player, String text) {
        // Without a player the message is simply skipped.
        if (player != null) {
            player.sendSystemMessage(Component.literal(text));
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.literal("§7Rechtsklick auf eine laute Maschine macht sie leiser."));
        lines.add(Component.literal("§8Drei Karten und sie ist ganz still."));
        lines.add(Component.literal("§8Schleichen + Rechtsklick holt eine Karte zurueck."));
    }
}
