/*
 * Ships a container id with a list of FluidInfo entries describing tanks, each entry encoded by
 * FluidInfo's codec.
 */
package de.dratalix.quantumstorage.network.payload;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TerminalFluidsPayload(int containerId, List<FluidInfo> tanks)
        implements CustomPacketPayload {

    /**
     * Id under which this payload is registered.
     */
    public static final Type<TerminalFluidsPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tq_storage", "terminal_fluids"));

    /**
     * The tank list is capped at 4096 entries; a longer list fails in the codec rather than being
     * cut short.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TerminalFluidsPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, TerminalFluidsPayload::containerId,
                    FluidInfo.STREAM_CODEC.apply(ByteBufCodecs.list(4096)), TerminalFluidsPayload::tanks,
                    TerminalFluidsPayload::new);

    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
