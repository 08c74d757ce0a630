/*
 * Sets the filter of the bus at a world position from the terminal, with the container id giving
 * the open menu.
 */
package de.dratalix.quantumstorage.network.payload;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Setzt aus dem Terminal den Filter des Busses an einer Position. */
public record TerminalBusConfigPayload(int containerId, BlockPos pos, ItemStack filter) implements CustomPacketPayload {

    /**
     * Registered as tq_storage:terminal_bus_config.
     */
    public static final Type<TerminalBusConfigPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tq_storage", "terminal_bus_config"));

    /**
     * The order is container id, block position and filter stack. The filter uses the optional
     * codec, so an empty stack can be sent.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TerminalBusConfigPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, TerminalBusConfigPayload::containerId,
            BlockPos.STREAM_CODEC, TerminalBusConfigPayload::pos,
            ItemStack.OPTIONAL_STREAM_CODEC, TerminalBusConfigPayload::filter,
            TerminalBusConfigPayload::new);

    /**
     * Returns TYPE so the handler for this id receives it.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
