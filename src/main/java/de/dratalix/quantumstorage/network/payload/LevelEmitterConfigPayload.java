/*
 * Sets the level emitter's mode or threshold. The action code selects which one, and value carries
 * the new setting.
 */
package de.dratalix.quantumstorage.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Config des Level-Emitters: Modus oder Schwelle setzen. */
public record LevelEmitterConfigPayload(int containerId, int action, int value) implements CustomPacketPayload {

    /**
     * Codes for the action field: 0 sets the mode and 1 sets the threshold.
     */
    public static final int ACTION_MODE = 0;
    public static final int ACTION_THRESHOLD = 1;

    /**
     * Registered under tq_storage:level_emitter_config.
     */
    public static final Type<LevelEmitterConfigPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tq_storage", "level_emitter_config"));

    /**
     * The value uses the fixed four-byte INT rather than a VarInt, so negative values take the
     * same space as positive ones. The container id and action are VarInts.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LevelEmitterConfigPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, LevelEmitterConfigPayload::containerId,
            ByteBufCodecs.VAR_INT, LevelEmitterConfigPayload::action,
            ByteBufCodecs.INT, LevelEmitterConfigPayload::value,
            LevelEmitterConfigPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
