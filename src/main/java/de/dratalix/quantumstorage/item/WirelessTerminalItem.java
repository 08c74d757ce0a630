/*
 * Links a handheld terminal to a wireless access point and later opens that point's menu from
 * wherever the link allows. Right-clicking a WirelessPointBlockEntity stores its dimension and
 * position as a GlobalPos in the stack's LINK data component, and linkOf reads it back. A
 * right-click in the air resolves the stored level and checks that the position is loaded and
 * still holds an access point. A point in another dimension must report istUeberDimensionen, and
 * openMenu makes the final decision. Each refusal is sent to the player through sag.
 */
package de.dratalix.quantumstorage.item;

import de.dratalix.quantumstorage.block.entity.WirelessPointBlockEntity;
import de.dratalix.quantumstorage.init.ModDataComponents;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Funk-Terminal: oeffnet aus der Hand das Terminal eines gekoppelten
 * Funk-Zugangspunkts. Gekoppelt wird per Rechtsklick auf den Punkt.
 */
public class WirelessTerminalItem extends Item {

    public WirelessTerminalItem(Properties properties) {
        super(properties);
    }

    /** Gekoppelter Ort, oder null. */
    public static GlobalPos linkOf(ItemStack stack) {
        // Returns null when the stack carries no LINK component.
        return stack.get(ModDataComponents.LINK.get());
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // Clicks on anything other than an access point pass, so the item acts as a plain item
        // elsewhere.
        if (!(level.getBlockEntity(pos) instanceof WirelessPointBlockEntity point)) {
            return InteractionResult.PASS;
        }
        // The block entity check runs on both sides, so the client reports success only for clicks
        // on an access point.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // Linking again overwrites the previous link; the dimension is stored along with the
        // position so use can find the point from another world.
        context.getItemInHand().set(ModDataComponents.LINK.get(),
                GlobalPos.of(level.dimension(), pos));
        if (context.getPlayer() != null) {
            // Reichweite des gekoppelten Punkts melden.
            String reichweite = point.istUeberDimensionen()
                    ? "§eunbegrenzt, aus jeder Welt"
                    : "§e" + point.getRange() + " Bloecke";
            context.getPlayer().sendSystemMessage(Component.literal(
                    "§a[Funk-Terminal]§r Gekoppelt. Reichweite: " + reichweite));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player,
                                                  InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level.isClientSide()) {
            return InteractionResultHolder.success(stack);
        }
        // Opening the menu needs a ServerPlayer; any other Player passes without effect.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.pass(stack);
        }
        GlobalPos link = linkOf(stack);
        if (link == null) {
            sag(serverPlayer, "§cNoch nicht gekoppelt - Rechtsklick auf einen Funk-Zugangspunkt.");
            return InteractionResultHolder.fail(stack);
        }
        // Der Punkt sitzt womoeglich in einer anderen Welt als der Spieler.
        Level punktWelt = level;
        // In the same dimension punktWelt stays the player's level; otherwise the server level is
        // looked up by key, and null means that dimension is not available.
        boolean andereWelt = !level.dimension().equals(link.dimension());
        if (andereWelt) {
            MinecraftServer server = serverPlayer.getServer();
            punktWelt = server == null ? null : server.getLevel(link.dimension());
            if (punktWelt == null) {
                sag(serverPlayer, "§cDie Welt des Zugangspunkts gibt es nicht mehr.");
                return InteractionResultHolder.fail(stack);
            }
        }
        BlockPos pos = link.pos();
        // isLoaded is checked without forcing a chunk load; the same unloaded state is reported as
        // out of range in the same world and as not loaded in another world.
        if (!punktWelt.isLoaded(pos)) {
            sag(serverPlayer, andereWelt
                    ? "§cDer Zugangspunkt ist nicht geladen - nur der Dimensions-Zugangspunkt haelt sich selbst."
                    : "§cZu weit weg - der Zugangspunkt ist ausser Reichweite.");
            return InteractionResultHolder.fail(stack);
        }
        // The position may now hold a different block, for example after the point was broken.
        if (!(punktWelt.getBlockEntity(pos) instanceof WirelessPointBlockEntity point)) {
            sag(serverPlayer, "§cDer gekoppelte Zugangspunkt steht nicht mehr da.");
            return InteractionResultHolder.fail(stack);
        }
        if (andereWelt && !point.istUeberDimensionen()) {
            sag(serverPlayer, "§cDer Zugangspunkt steht in einer anderen Welt - dafuer braucht es einen Dimensions-Zugangspunkt.");
            return InteractionResultHolder.fail(stack);
        }
        // Any further refusal comes from openMenu, which returns a message text, or null when the
        // menu was opened.
        String problem = point.openMenu(serverPlayer);
        if (problem != null) {
            sag(serverPlayer, "§c" + problem);
            return InteractionResultHolder.fail(stack);
        }
        return InteractionResultHolder.success(stack);
    }

    private static void sag(ServerPlayer player, String text) {
        player.sendSystemMessage(Component.literal("§b[Funk-Terminal]§r " + text));
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                List<Component> lines, TooltipFlag advanced) {
        // The tooltip reads only the stored GlobalPos, so it shows coordinates and the dimension
        // id without touching the point's world.
        GlobalPos link = linkOf(stack);
        if (link == null) {
            lines.add(Component.literal("§8Nicht gekoppelt"));
            lines.add(Component.literal("§8Rechtsklick auf einen Funk-Zugangspunkt"));
            return;
        }
        BlockPos pos = link.pos();
        lines.add(Component.literal("§7Gekoppelt an §e"
                + pos.getX() + " " + pos.getY() + " " + pos.getZ()));
        lines.add(Component.literal("§8in §7" + link.dimension().location()));
        lines.add(Component.literal("§8Rechtsklick in die Luft oeffnet das Terminal"));
    }
}
