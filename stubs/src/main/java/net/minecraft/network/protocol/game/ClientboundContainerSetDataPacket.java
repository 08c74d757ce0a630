// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket (the real one cannot be had here): a data slot's new value.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundContainerSetDataPacket(int containerId, int id, int value) implements Packet<ClientGamePacketListener> {
}
