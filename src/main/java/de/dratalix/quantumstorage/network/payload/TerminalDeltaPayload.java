/*
 * Pairs a container id with a list of changed NetworkItem entries and encodes both under their own
 * payload id.
 */
package de.dratalix.quantumstorage.network.payload;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TerminalDeltaPayload(int containerId, List<NetworkItem> changed)
        implements CustomPacketPayload {

    public static final Type<TerminalDeltaPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tq_storage", "terminal_delta"));

    /**
     * The list codec allows at most 4096 entries, so a larger change set cannot travel in one
     * payload and fails to encode or decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TerminalDeltaPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, TerminalDeltaPayload::containerId,
                    NetworkItem.STREAM_CODEC.apply(ByteBufCodecs.list(4096)), TerminalDeltaPayload::changed,
                    TerminalDeltaPayload::new);

    /**
     * Returns the shared id so the networking layer can find the codec for this record.
     */
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
