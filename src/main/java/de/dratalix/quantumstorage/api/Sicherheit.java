package de.dratalix.quantumstorage.api;

import de.dratalix.quantumstorage.block.entity.SecurityTerminalBlockEntity;
import de.dratalix.quantumstorage.network.NetworkManager;
import de.dratalix.quantumstorage.network.StorageNetwork;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Prueft, was ein Spieler an einem Netz darf. Wo am Netz kein
 * Sicherheitsterminal haengt, ist alles erlaubt.
 *
 * OP-Spieler (Rechtestufe 2) sind von der Regel ausgenommen.
 * Ansonsten muss jedes Sicherheitsterminal des Netzes das Recht gewaehren.
 */
public final class Sicherheit {
    private Sicherheit() {}

    /** Darf dieser Spieler hier mit diesem Recht hinein? (Netz an der Position.) */
    public static boolean darf(Level level, BlockPos pos, Player player, int recht) {
        // The client and a missing player always pass, so only the server decides.
        if (level == null || level.isClientSide() || player == null) return true;
        return darf(NetworkManager.networkAt(level, pos), level, player, recht);
    }

    /** Darf dieser Spieler an diesem (bereits aufgeloesten) Netz mit diesem Recht hinein? */
    public static boolean darf(StorageNetwork network, Level level, Player player, int recht) {
        // With no network at the position, nothing is guarded.
        if (network == null || level == null || player == null) return true;
        List<BlockPos> wachen = network.getSecurityTerminals();
        if (wachen.isEmpty()) return true;
        // Ops at permission level 2 or above pass, but only once there is a terminal at all.
        if (player.hasPermissions(2)) return true;
        for (int i = 0; i < wachen.size(); i++) {
            // Every terminal must grant the right. Positions without a SecurityTerminalBlockEntity
            // are skipped and do not block.
            if (level.getBlockEntity(wachen.get(i)) instanceof SecurityTerminalBlockEntity wache
                    && !wache.darf(player, recht)) {
                return false;
            }
        }
        return true;
    }

    /** Hinweis an den Abgewiesenen; gibt immer false zurueck. */
    public static boolean abweisen(Player player, int recht) {
        // Only server players get the message. The constant false lets callers write "return
        // abweisen(...)".
        if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
            sp.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                    "§c[Sicherheitsterminal]§r Dir fehlt das Recht §e" + Rechte.name(recht)
                            + "§r an diesem Netz."));
        }
        return false;
    }
}
