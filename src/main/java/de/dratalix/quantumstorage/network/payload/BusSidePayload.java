/*
 * Packet for the side-switch button of an open bus menu, which it identifies only by container id.
 */
package de.dratalix.quantumstorage.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** "Seite wechseln" im offenen Bus-Menue. */
public record BusSidePayload(int containerId) implements CustomPacketPayload {

    /**
     * The id tq_storage:bus_side distinguishes it from the identically shaped bus payloads.
     */
    public static final Type<BusSidePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tq_storage", "bus_side"));

    /**
     * The single container id goes out as a VarInt.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BusSidePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, BusSidePayload::containerId,
            BusSidePayload::new);

    /**
     * Returns TYPE for payload dispatch.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
