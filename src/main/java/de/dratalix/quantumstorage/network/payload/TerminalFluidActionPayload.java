/*
 * Carries a single fluid action from the GUI: the container id, the fluid stack, and whether to
 * fill (true) or take out (false).
 */
package de.dratalix.quantumstorage.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.fluids.FluidStack;

/** GUI → Server: ein Fluid einfüllen (fill) oder entnehmen. */
public record TerminalFluidActionPayload(int containerId, FluidStack what, boolean fill)
        implements CustomPacketPayload {

    /**
     * Payload id that must be the same on client and server.
     */
    public static final Type<TerminalFluidActionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tq_storage", "terminal_fluid_action"));

    /**
     * FluidStack.OPTIONAL_STREAM_CODEC accepts an empty fluid stack, so the receiver can get an
     * empty what; the fill flag is written last.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TerminalFluidActionPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, TerminalFluidActionPayload::containerId,
                    FluidStack.OPTIONAL_STREAM_CODEC, TerminalFluidActionPayload::what,
                    ByteBufCodecs.BOOL, TerminalFluidActionPayload::fill,
                    TerminalFluidActionPayload::new);

    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
