// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundSystemChatPacket (the real one cannot be had here): a chat line for one player.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSystemChatPacket(Component content, boolean overlay) implements Packet<ClientGamePacketListener> {
}
