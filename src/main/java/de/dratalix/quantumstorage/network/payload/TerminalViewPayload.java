/*
 * Lets the GUI say which extra data it wants from the server: buses, tanks and jobs, each as its
 * own flag after the container id.
 */
package de.dratalix.quantumstorage.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** GUI → Server: welche Zusatzdaten (Busse, Tanks, Aufträge) der Client
 *  haben will. */
public record TerminalViewPayload(int containerId, boolean wantBuses, boolean wantTanks,
                                  boolean wantJobs)
        implements CustomPacketPayload {

    /**
     * Payload id registered on both sides.
     */
    public static final Type<TerminalViewPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tq_storage", "terminal_view"));

    /**
     * The three flags are written as one byte each in the order buses, tanks, jobs; swapping two
     * here would swap what the server sees.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TerminalViewPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, TerminalViewPayload::containerId,
                    ByteBufCodecs.BOOL, TerminalViewPayload::wantBuses,
                    ByteBufCodecs.BOOL, TerminalViewPayload::wantTanks,
                    ByteBufCodecs.BOOL, TerminalViewPayload::wantJobs,
                    TerminalViewPayload::new);

    /**
     * Returns the shared id for routing.
     */
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
