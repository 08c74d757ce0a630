/*
 * Reports a finished craft job, with the item shown as an icon and the crafted amount.
 */
package de.dratalix.quantumstorage.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Ein Craft-Auftrag ist fertig: Item als Icon und die Menge. */
public record CraftDonePayload(ItemStack icon, long menge) implements CustomPacketPayload {

    /**
     * Registered under tq_storage:craft_done.
     */
    public static final Type<CraftDonePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tq_storage", "craft_done"));

    /**
     * The icon uses ItemStack.STREAM_CODEC rather than the optional codec used in the other
     * payloads, so it expects a non-empty stack. The amount goes out as a VarLong, so totals
     * beyond the int range survive.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CraftDonePayload> STREAM_CODEC = StreamCodec.composite(
            ItemStack.STREAM_CODEC, CraftDonePayload::icon,
            ByteBufCodecs.VAR_LONG, CraftDonePayload::menge,
            CraftDonePayload::new);

    /**
     * Returns TYPE for dispatch.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
