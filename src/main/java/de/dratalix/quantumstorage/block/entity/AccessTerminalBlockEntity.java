/*
 * Registers this terminal with the network manager when it loads on the server and unregisters it
 * when it is removed. On right-click, openMenu finds the network at the clicked position and runs
 * three checks in order: a controller is present, the network is online, and the player holds one
 * of two permissions. The first failed check sends the player a message and stops. If all pass, it
 * opens a TerminalMenu and writes tier, position and dimension into the open buffer in that order.
 * reasonFor builds the text shown when the network is offline.
 */
package de.dratalix.quantumstorage.block.entity;

import de.dratalix.quantumstorage.api.Rechte;
import de.dratalix.quantumstorage.api.Sicherheit;
import de.dratalix.quantumstorage.gui.TerminalMenu;
import de.dratalix.quantumstorage.init.ModBlockEntities;
import de.dratalix.quantumstorage.network.INetworkNode;
import de.dratalix.quantumstorage.network.NetworkManager;
import de.dratalix.quantumstorage.network.StorageNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Access Terminal — Netzwerk-Knoten zum Oeffnen des Terminal-Menues.
 * Ablauf: Rechtsklick → Controller des Netzes suchen → Netz-Zustand pruefen →
 * Rechte pruefen → Menue oeffnen.
 */
public class AccessTerminalBlockEntity extends BlockEntity implements INetworkNode {

    /**
     * Fixed at construction and used as given, unclamped, for both the menu and its title.
     */
    private final int tier;

    public AccessTerminalBlockEntity(BlockPos pos, BlockState state, int tier) {
        super(ModBlockEntities.ACCESS_TERMINAL_BE.get(), pos, state);
        this.tier = tier;
    }

    public int getTier() { return tier; }

    @Override public String getNodeType() { return "terminal"; }

    // ===== Welt-Events -> Netzwerk-Manager =====

    @Override
    public void onLoad() {
        super.onLoad();
        // Only the server side registers, so client copies of the block never touch
        // NetworkManager.
        if (level != null && !level.isClientSide()) NetworkManager.onNodeAdded(level, worldPosition);
    }

    @Override
    public void setRemoved() {
        // Hands over this entity along with the position and notifies before super.setRemoved()
        // runs.
        if (level != null && !level.isClientSide()) NetworkManager.onNodeRemoved(level, worldPosition, this);
        super.setRemoved();
    }

    // ===== Rechtsklick =====

    public void openMenu(ServerPlayer player, BlockPos pos) {
        // Looks up the network by the pos argument, not by worldPosition.
        StorageNetwork network = NetworkManager.networkAt(level, pos);
        if (network == null || network.getControllerCount() == 0) {
            player.sendSystemMessage(Component.literal("§c[Quantum Terminal]§r Kein Controller im Netzwerk."));
            return;
        }
        if (!network.isOnline()) {
            player.sendSystemMessage(Component.literal("§c[Quantum Terminal]§r Netzwerk steht: " + reasonFor(network)));
            return;
        }
        // Eine der beiden Rechtestufen reicht zum Oeffnen.
        if (!Sicherheit.darf(network, level, player, Rechte.ENTNEHMEN)
                && !Sicherheit.darf(network, level, player, Rechte.EINLAGERN)) {
            player.sendSystemMessage(Component.literal("§c[Quantum Terminal]§r Du hast an diesem Netz keine Rechte."));
            return;
        }

        // Captured once so that the server-side menu factory and the client buffer carry the same
        // dimension key.
        final ResourceKey<Level> levelKey = level.dimension();
        player.openMenu(
                new SimpleMenuProvider(
                        (windowId, playerInventory, p) ->
                                new TerminalMenu(windowId, playerInventory, tier, pos, levelKey),
                        Component.literal("Terminal T" + tier)),
                buf -> {
                    // Whatever reads this buffer must read int, then BlockPos, then ResourceKey,
                    // in this order.
                    buf.writeInt(tier);
                    buf.writeBlockPos(pos);
                    buf.writeResourceKey(levelKey);
                });
    }

    /**
     * Overload takes precedence over everything else. For example, 130 devices against a limit of
     * 128 yields the "(130/128)" text. Otherwise the status reason of the first listed controller
     * is used. An empty reason, or a missing controller block entity, falls back to the same
     * "unknown" text.
     */
    private String reasonFor(StorageNetwork network) {
        if (network.isOverloaded()) {
            return "§czu viele Geraete (" + network.getDeviceCount() + "/" + network.getDeviceLimit() + ")";
        }
        // Only the first controller in the list is consulted, even when the network has several.
        if (!network.getControllers().isEmpty()
                && level.getBlockEntity(network.getControllers().get(0)) instanceof ControllerBlockEntity ctrl) {
            String reason = ctrl.getStatus().reason;
            return reason.isEmpty() ? "§cunbekannt" : reason;
        }
        return "§cunbekannt";
    }
}
