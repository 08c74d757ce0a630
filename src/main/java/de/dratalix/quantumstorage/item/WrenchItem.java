/*
 * Right-click handling for a single-stack tool that inspects and adjusts machines and reports
 * storage network figures. On the server, a block entity implementing IStatusProvider gets its
 * status message plus any side configuration. If the player crouches and Sicherheit grants
 * Rechte.EINSTELLEN, it instead gets an adjustment of the clicked face through onWrenchAdjust.
 * Other blocks that CableBlock counts as network blocks get a one-line summary built by
 * networkStatus from the StorageNetwork at that position; anything else passes.
 */
package de.dratalix.quantumstorage.item;

import de.dratalix.quantumstorage.api.ISideConfigurable;
import de.dratalix.quantumstorage.api.IStatusProvider;
import de.dratalix.quantumstorage.api.MachineSound;
import de.dratalix.quantumstorage.api.Rechte;
import de.dratalix.quantumstorage.api.Sicherheit;
import de.dratalix.quantumstorage.block.CableBlock;
import de.dratalix.quantumstorage.network.NetworkManager;
import de.dratalix.quantumstorage.network.StorageNetwork;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Werkzeug: Rechtsklick zeigt den Zustand einer Maschine, Schleichen +
 * Rechtsklick schaltet an der angeklickten Seite um.
 * Netzwerkbloecke: Netzwerk-Infos im Chat.
 */
public class WrenchItem extends Item {

    public WrenchItem(Properties properties) {
        // stacksTo(1) is applied on top of whatever properties are passed in, so the tool never
        // stacks.
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        Player player = context.getPlayer();
        // Every branch below messages the player, so uses with no player pass.
        if (player == null) {
            return InteractionResult.PASS;
        }

        BlockPos pos = context.getClickedPos();
        BlockEntity be = level.getBlockEntity(pos);
        // Machines are checked before network blocks, so a machine that is also a network block
        // shows its own status rather than the network summary.
        if (be instanceof IStatusProvider statusProvider) {
            if (player.isCrouching()) {
                // Nur wer die Maschine verstellen darf, schaltet um.
                if (!Sicherheit.darf(level, pos, player, Rechte.EINSTELLEN)) {
                    // A refused adjustment still returns SUCCESS, so the click counts as handled
                    // but nothing changes.
                    Sicherheit.abweisen(player, Rechte.EINSTELLEN);
                    return InteractionResult.SUCCESS;
                }
                // onWrenchAdjust returns a message describing the change, or null when the clicked
                // face has nothing to toggle.
                Component changed = statusProvider.onWrenchAdjust(context.getClickedFace());
                player.sendSystemMessage(changed != null
                        ? changed
                        : Component.literal("§7Hier gibt es nichts umzuschalten."));
                // Klacken nur, wenn sich etwas geaendert hat.
                if (changed != null) {
                    MachineSound.once(level, pos, MachineSound.WRENCH, 0.5F, 1.1F, 0);
                }
            } else {
                // A plain right-click only reads state and needs no permission check.
                player.sendSystemMessage(statusProvider.getStatusMessage());
                // Seitenkonfiguration dazu.
                if (be instanceof ISideConfigurable configurable) {
                    player.sendSystemMessage(Component.literal(
                            "§7Seiten: §r" + configurable.getSideConfig().describe()
                            + " §8(Schleichen + Rechtsklick auf eine Seite schaltet um)"));
                }
            }
            return InteractionResult.SUCCESS;
        }

        if (CableBlock.isNetworkBlock(level.getBlockState(pos))) {
            player.sendSystemMessage(networkStatus(level, pos));
            return InteractionResult.SUCCESS;
        }

        return InteractionResult.PASS;
    }

    private static Component networkStatus(Level level, BlockPos pos) {
        // A null result means no network was found at pos, which is reported in red.
        StorageNetwork network = NetworkManager.networkAt(level, pos);
        if (network == null) {
            return Component.literal("§c[Quantum Network]§r Kein Netzwerk gefunden.");
        }
        int devices = network.getDeviceCount();
        int limit = network.getDeviceLimit();
        // The device count turns red only above the limit: 12/10 is red, while 10/10 stays yellow.
        return Component.literal(
                "§b[Quantum Network]§r "
                        + "Status: " + (network.isOnline() ? "§aONLINE" : "§cOFFLINE")
                        + " §r| Geraete: "
                        + (devices > limit ? "§c" : "§e") + devices + "§7/§e" + limit
                        + " §r| Kabel: §a" + network.getCableCount()
                        + " §r| Racks: §e" + network.getRackCount()
                        + " §r| Sorten: §e" + network.getItemTypeCount()
                        + " §r| Muster: §e" + network.getPatternCount()
                        + " §r| Strom: §e" + network.getStoredEnergy()
                        + "§7/§e" + network.getEnergyCapacity() + " FE");
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                List<Component> lines, TooltipFlag advanced) {
        lines.add(Component.literal("Rechtsklick: Zustand anzeigen").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("Schleichen + Rechtsklick: umschalten").withStyle(ChatFormatting.DARK_GRAY));
    }
}
