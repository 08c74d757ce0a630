/*
 * Sends one encoder button press, naming the open menu and an action code. The receiver chooses
 * the operation from the ACTION_ constants.
 */
package de.dratalix.quantumstorage.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Encoder-Knoepfe: Art waehlen · Muster schreiben · Muster leeren. */
public record EncoderActionPayload(int containerId, int action) implements CustomPacketPayload {

    /**
     * The action field holds one of these codes: 0 chooses the type, 1 writes the pattern and 2
     * clears it. The codec checks nothing, so any other int can also arrive.
     */
    public static final int ACTION_TYPE = 0;
    public static final int ACTION_WRITE = 1;
    public static final int ACTION_CLEAR = 2;

    /**
     * Registered as tq_storage:encoder_action.
     */
    public static final Type<EncoderActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tq_storage", "encoder_action"));

    /**
     * Both ints are written as VarInts, container id first.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EncoderActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, EncoderActionPayload::containerId,
            ByteBufCodecs.VAR_INT, EncoderActionPayload::action,
            EncoderActionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
