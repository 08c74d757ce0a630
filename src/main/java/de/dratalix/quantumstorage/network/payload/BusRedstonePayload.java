/*
 * Packet for the redstone button of an open bus menu, which it identifies only by container id.
 */
package de.dratalix.quantumstorage.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Redstone-Knopf des offenen Bus-Menues. */
public record BusRedstonePayload(int containerId) implements CustomPacketPayload {

    /**
     * The id tq_storage:bus_redstone separates it from the priority and side payloads, which have
     * the same layout.
     */
    public static final Type<BusRedstonePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tq_storage", "bus_redstone"));

    /**
     * The container id is encoded as a VarInt.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BusRedstonePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, BusRedstonePayload::containerId,
            BusRedstonePayload::new);

    /**
     * Hands back TYPE so that sending and receiving code can dispatch on it.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
