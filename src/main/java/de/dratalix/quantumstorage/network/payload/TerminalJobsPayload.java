/*
 * Sends the running jobs to the client as a container id plus a list of JobInfo entries.
 */
package de.dratalix.quantumstorage.network.payload;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → Client: die laufenden Aufträge. */
public record TerminalJobsPayload(int containerId, List<JobInfo> jobs)
        implements CustomPacketPayload {

    /**
     * Id under which this payload is registered.
     */
    public static final Type<TerminalJobsPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tq_storage", "terminal_jobs"));

    /**
     * Up to 4096 JobInfo entries fit; a longer list fails in the list codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TerminalJobsPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, TerminalJobsPayload::containerId,
                    JobInfo.STREAM_CODEC.apply(ByteBufCodecs.list(4096)), TerminalJobsPayload::jobs,
                    TerminalJobsPayload::new);

    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
