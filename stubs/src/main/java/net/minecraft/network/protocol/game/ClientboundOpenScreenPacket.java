// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundOpenScreenPacket (the real one cannot be had here): open a menu, with the extra data the server wrote.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.inventory.MenuType;

public record ClientboundOpenScreenPacket(int containerId, MenuType<?> type, Component title, byte[] extraData)
        implements Packet<ClientGamePacketListener> {
}
