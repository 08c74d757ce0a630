// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor (the real one cannot be had here): only what the mod calls.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {}

    /** From the client to the server: handled as the client's player on the server; dropped when no client is joined. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer player = NetworkRegistry.clientOnServer();
        if (player == null) return;
        NetworkRegistry.deliver(payload, true, player, player.getServer().registryAccess());
        for (CustomPacketPayload p : payloads) NetworkRegistry.deliver(p, true, player, player.getServer().registryAccess());
    }

    /** From the server to one player's client, through the player's connection. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        player.connection.send(payload);
        for (CustomPacketPayload p : payloads) player.connection.send(p);
    }
}
