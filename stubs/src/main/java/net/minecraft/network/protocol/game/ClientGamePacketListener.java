// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientGamePacketListener (the real one cannot be had here): only what the mod calls.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
