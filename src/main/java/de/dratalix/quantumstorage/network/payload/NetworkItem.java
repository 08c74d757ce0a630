package de.dratalix.quantumstorage.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * Ein Netz-Eintrag fuer die Uebertragung: id, Prototyp-Stack und Anzahl.
 * count ist VarLong, da Netzbestaende ueber int hinausgehen koennen.
 */
public record NetworkItem(int id, ItemStack prototype, long count) {

    /**
     * The optional codec allows an empty prototype. count is a VarLong, so stocks above int range
     * survive the trip.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, NetworkItem> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, NetworkItem::id,
            ItemStack.OPTIONAL_STREAM_CODEC, NetworkItem::prototype,
            ByteBufCodecs.VAR_LONG, NetworkItem::count,
            NetworkItem::new);
}
