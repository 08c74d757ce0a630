/*
 * Sends the GUI's craft request to the server: a container id, the stack to craft and how many
 * times, all encoded by one composite codec.
 */
package de.dratalix.quantumstorage.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** GUI → Server: „amount-mal {@code what} herstellen". */
public record TerminalCraftPayload(int containerId, ItemStack what, int amount)
        implements CustomPacketPayload {

    /**
     * Id under which this payload is registered; client and server must use the same one so the
     * bytes reach this codec.
     */
    public static final Type<TerminalCraftPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tq_storage", "terminal_craft"));

    /**
     * Fields are written and read in the listed order; ItemStack.STREAM_CODEC rejects an empty
     * stack, and amount is not range-checked.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TerminalCraftPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, TerminalCraftPayload::containerId,
                    ItemStack.STREAM_CODEC, TerminalCraftPayload::what,
                    ByteBufCodecs.VAR_INT, TerminalCraftPayload::amount,
                    TerminalCraftPayload::new);

    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
