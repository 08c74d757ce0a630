// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener (the real one cannot be had here): the client's link to the server, which the host implements.
package net.minecraft.client.multiplayer;

import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.crafting.RecipeManager;

/**
 * The connection of the client to the server. The real one sends packets; here the host implements
 * it and passes each message to its server side.
 */
public interface ClientPacketListener {
    /** What the real client sends as a ServerboundContainerClickPacket: a click in the open menu. */
    void sendContainerClick(int containerId, int slotId, int button, ClickType clickType);

    /** What the real client sends as a ServerboundContainerClosePacket: the open menu was closed. */
    void sendContainerClose(int containerId);

    /** The recipes the server sent to the client. */
    RecipeManager getRecipeManager();
}
