// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.NetworkRegistry (the real one cannot be had here): the registered payloads, and delivery through their codecs.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * A payload is encoded with its codec into a buffer, decoded again on the other side and handed
 * to the handler registered for that side, as a connection would do.
 */
public final class NetworkRegistry {
    private record Entry(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler, boolean toServer) {
    }

    private static final Map<ResourceLocation, Entry> PAYLOADS = new HashMap<>();

    /** The server's player of the client on this machine (set by the host when a client joins). */
    private static net.minecraft.server.level.ServerPlayer clientOnServer;

    private NetworkRegistry() {}

    public static void connectClient(net.minecraft.server.level.ServerPlayer player) {
        clientOnServer = player;
    }

    public static net.minecraft.server.level.ServerPlayer clientOnServer() {
        return clientOnServer;
    }

    static void register(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec,
                         IPayloadHandler<?> handler, boolean toServer) {
        if (PAYLOADS.putIfAbsent(type.id(), new Entry(codec, handler, toServer)) != null) {
            throw new IllegalStateException("Duplicate payload " + type.id());
        }
    }

    /** Sends the payload over the wire form to the handler of the receiving side, run as the given player. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void deliver(CustomPacketPayload payload, boolean toServer, Player receiver, RegistryAccess registries) {
        Entry entry = PAYLOADS.get(payload.type().id());
        if (entry == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        if (entry.toServer() != toServer) throw new IllegalStateException("Payload " + payload.type().id() + " sent the wrong way");
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries);
        ((StreamCodec) entry.codec()).encode(buf, payload);
        Object decoded = ((StreamCodec) entry.codec()).decode(buf);
        ((IPayloadHandler) entry.handler()).handle(decoded, (IPayloadContext) () -> receiver);
    }
}
