/*
 * Carries one IO bus's state for a config screen over the network. A hand-written codec writes and
 * reads the fields one by one, so write and read must keep the same order.
 */
package de.dratalix.quantumstorage.network.payload;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * Ein IO-Bus fuer die Config-Seite: Welt-Block, Richtung, Tier, Filter, ob ein
 * Ziel anliegt, sowie der Durchsatz (Items/Sekunde).
 */
public record BusInfo(BlockPos pos, boolean export, int tier, ItemStack filter, boolean hasTarget, int perSecond) {

    public static final StreamCodec<RegistryFriendlyByteBuf, BusInfo> STREAM_CODEC = StreamCodec.of(BusInfo::write, BusInfo::read);

    /**
     * Field order on the wire: position, export flag, tier, filter, hasTarget, perSecond. The
     * filter uses the optional codec, so an empty filter stack encodes too.
     */
    private static void write(RegistryFriendlyByteBuf buffer, BusInfo info) {
        buffer.writeBlockPos(info.pos);
        buffer.writeBoolean(info.export);
        buffer.writeVarInt(info.tier);
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, info.filter);
        buffer.writeBoolean(info.hasTarget);
        buffer.writeVarInt(info.perSecond);
    }

    private static BusInfo read(RegistryFriendlyByteBuf buffer) {
        // Java evaluates constructor arguments left to right, so each read lines up with the
        // matching write above.
        return new BusInfo(buffer.readBlockPos(), buffer.readBoolean(), buffer.readVarInt(),
                ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer), buffer.readBoolean(), buffer.readVarInt());
    }

    /** "Export-Bus T3". */
    public String label() {
        // For example, export false and tier 2 yields "Import-Bus T2".
        return (export ? "Export" : "Import") + "-Bus T" + tier;
    }
}
