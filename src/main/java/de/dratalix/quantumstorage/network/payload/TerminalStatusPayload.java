/*
 * Reports the network's counts, energy, storage use and two status texts to the client. Because
 * the record has eighteen components, write and read are hand-written and wrapped with
 * StreamCodec.of, so their field order is kept by hand and must stay in step.
 */
package de.dratalix.quantumstorage.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → Client: die Netz-Zahlen für Energie, Speicher und Status. */
public record TerminalStatusPayload(int containerId, int nodes, int cables,
                                    int racks, int terminals, int buses,
                                    int controllers, int devices, int deviceLimit,
                                    int energy, int energyCapacity,
                                    int drainMilli, boolean energyOn,
                                    long usedSU, long totalSU, int types,
                                    String status, String reason)
        implements CustomPacketPayload {

    /**
     * Payload id that routes these bytes to the codec below.
     */
    public static final Type<TerminalStatusPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tq_storage", "terminal_status"));

    /**
     * Order is twelve VarInts (containerId through drainMilli), energyOn as a boolean, usedSU and
     * totalSU as VarLongs, types as a VarInt, then the two strings; any change here must be
     * mirrored in read.
     */
    private static void write(RegistryFriendlyByteBuf buf, TerminalStatusPayload p) {
        buf.writeVarInt(p.containerId);
        buf.writeVarInt(p.nodes);
        buf.writeVarInt(p.cables);
        buf.writeVarInt(p.racks);
        buf.writeVarInt(p.terminals);
        buf.writeVarInt(p.buses);
        buf.writeVarInt(p.controllers);
        buf.writeVarInt(p.devices);
        buf.writeVarInt(p.deviceLimit);
        buf.writeVarInt(p.energy);
        buf.writeVarInt(p.energyCapacity);
        buf.writeVarInt(p.drainMilli);
        buf.writeBoolean(p.energyOn);
        buf.writeVarLong(p.usedSU);
        buf.writeVarLong(p.totalSU);
        buf.writeVarInt(p.types);
        // writeUtf throws if status exceeds 64 characters, so longer texts cannot be sent; reason
        // has a 128-character limit.
        buf.writeUtf(p.status, 64);
        buf.writeUtf(p.reason, 128);
    }

    /**
     * Reads in exactly the order write used, relying on left-to-right argument evaluation: twelve
     * readVarInt calls, readBoolean, two readVarLong, one readVarInt, then both strings with the
     * same length limits.
     */
    private static TerminalStatusPayload read(RegistryFriendlyByteBuf buf) {
        return new TerminalStatusPayload(
                buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                buf.readBoolean(), buf.readVarLong(), buf.readVarLong(),
                buf.readVarInt(), buf.readUtf(64), buf.readUtf(128));
    }

    /**
     * Turns the hand-written pair into the codec used for registration.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TerminalStatusPayload> STREAM_CODEC =
            StreamCodec.of(TerminalStatusPayload::write, TerminalStatusPayload::read);

    /**
     * Returns the id so the networking layer can pick this codec.
     */
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
