/*
 * Tells the server to store items into the network for the given menu, with one boolean all.
 */
package de.dratalix.quantumstorage.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** GUI → Server: „ins Netz einlagern". */
public record TerminalInsertPayload(int containerId, boolean all)
        implements CustomPacketPayload {

    /**
     * Id under which this payload is registered and routed.
     */
    public static final Type<TerminalInsertPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tq_storage", "terminal_insert"));

    /**
     * Encodes the container id as a VarInt followed by a single boolean byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TerminalInsertPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, TerminalInsertPayload::containerId,
                    ByteBufCodecs.BOOL, TerminalInsertPayload::all,
                    TerminalInsertPayload::new);

    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
