// Stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode (the real one cannot be had here): only what the stand-in's container screens call.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

/** The client's side of playing: clicks in menus are done on the client copy and sent to the server. */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    /**
     * A click in the player's open menu: the client copy does the click at once (the server's answer
     * later puts it right), then the click goes to the server. A click for another menu is ignored.
     */
    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType, Player player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null || containerId != menu.containerId) return;
        menu.clicked(slotId, mouseButton, clickType, player);
        connection.sendContainerClick(containerId, slotId, mouseButton, clickType);
    }
}
