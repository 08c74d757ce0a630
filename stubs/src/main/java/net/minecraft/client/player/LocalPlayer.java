// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer (the real one cannot be had here): only what the mod and the stand-in's screens call.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;

/** The player of this client. Closing a menu tells the server through the connection. */
public class LocalPlayer extends Player {
    public final ClientPacketListener connection;
    protected final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile, ClientPacketListener connection) {
        super(level, profile);
        this.minecraft = minecraft;
        this.connection = connection;
    }

    /** Closes the open menu: tells the server, then closes it here (menu and screen). */
    @Override
    public void closeContainer() {
        connection.sendContainerClose(containerMenu.containerId);
        clientSideCloseContainer();
    }

    /**
     * Closes the menu on this side only. The screen's removed() tells the menu (as in the real game,
     * where Player.closeContainer only goes back to the inventory menu).
     */
    public void clientSideCloseContainer() {
        containerMenu = inventoryMenu;
        minecraft.setScreen(null);
    }

    @Override
    public boolean isCreative() {
        return getAbilities().instabuild;
    }

    @Override
    public boolean isSpectator() {
        return false;
    }
}
