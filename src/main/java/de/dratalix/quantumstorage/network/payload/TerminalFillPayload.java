/*
 * Sends the GUI's wish list of stacks to fill in, plus a flag for filling the largest possible
 * amount, in one composite codec.
 */
package de.dratalix.quantumstorage.network.payload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * GUI → Server: „diese gewünschten Stacks einfüllen", wahlweise mit der
 * größtmöglichen Menge.
 */
public record TerminalFillPayload(int containerId, List<ItemStack> wunsch, boolean maxMenge)
        implements CustomPacketPayload {

    /**
     * Payload id under which the codec is registered on both sides.
     */
    public static final Type<TerminalFillPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tq_storage", "terminal_fill"));

    /**
     * The explicit type arguments fix the collection as List<ItemStack> so it matches the wunsch
     * accessor; OPTIONAL_STREAM_CODEC lets empty stacks stand in the list, and no size cap is set
     * here, unlike the 4096-entry lists of other payloads.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TerminalFillPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, TerminalFillPayload::containerId,
                    ByteBufCodecs.<RegistryFriendlyByteBuf, ItemStack, List<ItemStack>>collection(
                            ArrayList::new, ItemStack.OPTIONAL_STREAM_CODEC),
                    TerminalFillPayload::wunsch,
                    ByteBufCodecs.BOOL, TerminalFillPayload::maxMenge,
                    TerminalFillPayload::new);

    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
