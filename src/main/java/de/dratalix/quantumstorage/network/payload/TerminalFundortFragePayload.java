/*
 * Asks the server where a given item lies, sent as a container id and a non-empty stack.
 */
package de.dratalix.quantumstorage.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** GUI → Server: Frage nach den Fundorten von {@code was}; die Antwort ist
 *  ein {@link TerminalFundortPayload}. */
public record TerminalFundortFragePayload(int containerId, ItemStack was)
        implements CustomPacketPayload {

    /**
     * Payload id; the reply travels under the separate terminal_fundort id.
     */
    public static final Type<TerminalFundortFragePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tq_storage", "terminal_fundort_frage"));

    /**
     * ItemStack.STREAM_CODEC refuses an empty stack, so an empty query cannot be encoded, while
     * the reply uses the optional codec and may carry one.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TerminalFundortFragePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, TerminalFundortFragePayload::containerId,
                    ItemStack.STREAM_CODEC, TerminalFundortFragePayload::was,
                    TerminalFundortFragePayload::new);

    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
