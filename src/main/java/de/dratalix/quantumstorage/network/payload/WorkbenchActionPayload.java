/*
 * Sends a workbench action from the client as a container id and an int code, with named constants
 * for the known codes.
 */
package de.dratalix.quantumstorage.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → Server: eine Aktion an der Werkbank, siehe {@link #ACTION_UEBERNEHMEN}
 * und {@link #ACTION_LEEREN}.
 */
public record WorkbenchActionPayload(int containerId, int action)
        implements CustomPacketPayload {

    /** Das Ergebnis übernehmen. */
    public static final int ACTION_UEBERNEHMEN = 0;

    /** Die Arbeitsfläche leeren. */
    public static final int ACTION_LEEREN = 1;

    /**
     * Id under which this payload is registered.
     */
    public static final Type<WorkbenchActionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tq_storage", "workbench_action"));

    /**
     * The action travels as a plain VarInt; the codec does not limit it to ACTION_UEBERNEHMEN (0)
     * or ACTION_LEEREN (1), so any other int reaches the receiver unchanged.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WorkbenchActionPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, WorkbenchActionPayload::containerId,
                    ByteBufCodecs.VAR_INT, WorkbenchActionPayload::action,
                    WorkbenchActionPayload::new);

    /**
     * Returns the id so the networking layer picks this payload's codec.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
