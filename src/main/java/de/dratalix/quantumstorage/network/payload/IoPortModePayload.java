/*
 * Packet that asks for a mode change of an IO port, naming the open menu by container id.
 */
package de.dratalix.quantumstorage.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Wechselt den Modus eines IO-Ports im offenen Menue. */
public record IoPortModePayload(int containerId) implements CustomPacketPayload {

    /**
     * Registered as tq_storage:io_port_mode.
     */
    public static final Type<IoPortModePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tq_storage", "io_port_mode"));

    /**
     * Its one field, the container id, is a VarInt.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, IoPortModePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, IoPortModePayload::containerId,
            IoPortModePayload::new);

    /**
     * Returns TYPE so the payload can be routed.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
