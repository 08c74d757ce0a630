// Stand-in for Minecraft's net.minecraft.network.protocol.Packet (the real one cannot be had here): only what the mod calls.
package net.minecraft.network.protocol;

/** Something the server sends to a client (T: who handles it). */
public interface Packet<T> {
}
