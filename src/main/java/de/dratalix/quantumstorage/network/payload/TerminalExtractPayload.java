/*
 * Asks the server to take up to amount items out of the entry entryId for the menu named by
 * containerId, sent as three VarInts.
 */
package de.dratalix.quantumstorage.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** GUI → Server: „vom Eintrag entryId bis zu amount-Stück herausholen". */
public record TerminalExtractPayload(int containerId, int entryId, int amount)
        implements CustomPacketPayload {

    /**
     * Id used to register and route this payload.
     */
    public static final Type<TerminalExtractPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tq_storage", "terminal_extract"));

    /**
     * All three ints travel as VarInts in this order; the codec accepts any int, including zero or
     * negative amounts, so range checks fall to the receiver.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TerminalExtractPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, TerminalExtractPayload::containerId,
                    ByteBufCodecs.VAR_INT, TerminalExtractPayload::entryId,
                    ByteBufCodecs.VAR_INT, TerminalExtractPayload::amount,
                    TerminalExtractPayload::new);

    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
