// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl (the real one cannot be had here): a player's link to their client.
package net.minecraft.server.network;

import java.util.function.Consumer;

/** Hands what the server sends a player to whatever client the host joined to it. */
public class ServerGamePacketListenerImpl {
    private final Consumer<Object> receiver;

    public ServerGamePacketListenerImpl(Consumer<Object> receiver) {
        this.receiver = receiver;
    }

    public void send(Object packet) {
        receiver.accept(packet);
    }
}
