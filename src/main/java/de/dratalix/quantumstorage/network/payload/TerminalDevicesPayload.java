/*
 * Tells the client which devices a terminal found, as a container id plus a list of BusInfo
 * entries.
 */
package de.dratalix.quantumstorage.network.payload;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → Client: die gefundenen Geräte eines Terminals. */
public record TerminalDevicesPayload(int containerId, List<BusInfo> buses)
        implements CustomPacketPayload {

    /**
     * Payload id; it must match on both sides for the packet to decode.
     */
    public static final Type<TerminalDevicesPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tq_storage", "terminal_devices"));

    /**
     * At most 4096 BusInfo entries fit; each entry is encoded by BusInfo's own codec, after the
     * container id.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TerminalDevicesPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, TerminalDevicesPayload::containerId,
                    BusInfo.STREAM_CODEC.apply(ByteBufCodecs.list(4096)), TerminalDevicesPayload::buses,
                    TerminalDevicesPayload::new);

    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
