/*
 * Toggles one permission, given by the recht index, in the open security menu.
 */
package de.dratalix.quantumstorage.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Schaltet ein Recht im offenen Security-Menue um. */
public record SecurityTogglePayload(int containerId, int recht) implements CustomPacketPayload {

    /**
     * Registered as tq_storage:security_toggle.
     */
    public static final Type<SecurityTogglePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tq_storage", "security_toggle"));

    /**
     * Writes the container id and then the permission index, both as VarInts.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SecurityTogglePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SecurityTogglePayload::containerId,
            ByteBufCodecs.VAR_INT, SecurityTogglePayload::recht,
            SecurityTogglePayload::new);

    /**
     * Returns TYPE for dispatch.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
