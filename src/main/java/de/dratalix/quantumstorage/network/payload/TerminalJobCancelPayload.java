/*
 * Asks the server to cancel a job, naming the job only by a block position rather than an index or
 * id.
 */
package de.dratalix.quantumstorage.network.payload;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** GUI → Server: „diesen Auftrag abbrechen"; adressiert ihn über die
 *  Position {@code pos}. */
public record TerminalJobCancelPayload(int containerId, BlockPos pos)
        implements CustomPacketPayload {

    /**
     * Payload id shared by client and server.
     */
    public static final Type<TerminalJobCancelPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tq_storage", "terminal_job_cancel"));

    /**
     * BlockPos.STREAM_CODEC carries the whole position, so the receiver can match the job by exact
     * coordinates.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TerminalJobCancelPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, TerminalJobCancelPayload::containerId,
                    BlockPos.STREAM_CODEC, TerminalJobCancelPayload::pos,
                    TerminalJobCancelPayload::new);

    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
