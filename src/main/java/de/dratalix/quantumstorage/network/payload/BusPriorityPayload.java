/*
 * Packet naming an open bus menu by its container id, for that menu's priority button; the id is
 * the only field.
 */
package de.dratalix.quantumstorage.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Prioritaets-Knopf des offenen Bus-Menues. */
public record BusPriorityPayload(int containerId) implements CustomPacketPayload {

    /**
     * The id tq_storage:bus_priority tells this payload apart from the other bus payloads, which
     * share the same shape.
     */
    public static final Type<BusPriorityPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tq_storage", "bus_priority"));

    /**
     * The container id is written as a VarInt.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BusPriorityPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, BusPriorityPayload::containerId,
            BusPriorityPayload::new);

    /**
     * Returns the shared TYPE so the network layer can match this payload to its registration.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
