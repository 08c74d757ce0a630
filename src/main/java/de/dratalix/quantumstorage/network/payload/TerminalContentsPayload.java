/*
 * Carries the network's item list for one open menu. Each entry is encoded by NetworkItem's own
 * codec.
 */
package de.dratalix.quantumstorage.network.payload;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server -> Client: Inhalt des Netzes fuer ein offenes Menue.
 * Die Liste ist im Codec auf 65536 Eintraege begrenzt.
 */
public record TerminalContentsPayload(
        int containerId,
        List<NetworkItem> items
) implements CustomPacketPayload {

    /**
     * Registered as tq_storage:terminal_contents.
     */
    public static final Type<TerminalContentsPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tq_storage", "terminal_contents"));

    /**
     * ByteBufCodecs.list(65536) makes decoding reject a list with more than 65536 entries. The
     * sender has to stay at or under that count.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TerminalContentsPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, TerminalContentsPayload::containerId,
            NetworkItem.STREAM_CODEC.apply(ByteBufCodecs.list(65536)), TerminalContentsPayload::items,
            TerminalContentsPayload::new);

    /**
     * Returns TYPE for payload routing.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
