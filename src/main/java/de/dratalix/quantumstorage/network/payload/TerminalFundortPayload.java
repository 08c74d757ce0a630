/*
 * Answers a location query: echoes the queried stack and lists up to 64 StorageNetwork.Fundort
 * records, followed by the mehr flag. Each Fundort goes through a hand-written writer and reader
 * pair wrapped in ORT_CODEC, which the composite codec then applies to the list.
 */
package de.dratalix.quantumstorage.network.payload;

import de.dratalix.quantumstorage.network.StorageNetwork;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Server → Client: wo {@code was} liegt — Antwort auf
 *  {@link TerminalFundortFragePayload}. */
public record TerminalFundortPayload(int containerId, ItemStack was,
                                     List<StorageNetwork.Fundort> orte, boolean mehr)
        implements CustomPacketPayload {

    /**
     * Payload id that pairs with the query payload's id on the other side.
     */
    public static final Type<TerminalFundortPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tq_storage", "terminal_fundort"));

    /**
     * Writes the four Fundort parts in a fixed order: position, kiste flag, platz as VarInt, menge
     * as VarLong; readOrt must read them back in the same order.
     */
    private static void writeOrt(RegistryFriendlyByteBuf buf, StorageNetwork.Fundort ort) {
        buf.writeBlockPos(ort.pos());
        buf.writeBoolean(ort.kiste());
        buf.writeVarInt(ort.platz());
        buf.writeVarLong(ort.menge());
    }

    /**
     * Java evaluates constructor arguments left to right, so the reads run in the same order
     * writeOrt used; reordering the arguments would mix up the fields.
     */
    private static StorageNetwork.Fundort readOrt(RegistryFriendlyByteBuf buf) {
        return new StorageNetwork.Fundort(buf.readBlockPos(), buf.readBoolean(),
                buf.readVarInt(), buf.readVarLong());
    }

    /**
     * Adapts the writer and reader into a codec so it can be turned into a list codec below.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, StorageNetwork.Fundort> ORT_CODEC =
            StreamCodec.of(TerminalFundortPayload::writeOrt, TerminalFundortPayload::readOrt);

    /**
     * orte allows at most 64 entries, so a longer list cannot be encoded; was uses the optional
     * codec and may be an empty stack.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TerminalFundortPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, TerminalFundortPayload::containerId,
                    ItemStack.OPTIONAL_STREAM_CODEC, TerminalFundortPayload::was,
                    ORT_CODEC.apply(ByteBufCodecs.list(64)), TerminalFundortPayload::orte,
                    ByteBufCodecs.BOOL, TerminalFundortPayload::mehr,
                    TerminalFundortPayload::new);

    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
