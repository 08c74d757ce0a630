/*
 * Describes one fluid rack for the config screen: position, tier, contents and capacity. Helpers
 * turn empty contents into display values.
 */
package de.dratalix.quantumstorage.network.payload;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.fluids.FluidStack;

/** Ein Fluid-Rack fuer die Config: Position, Tier, Inhalt und Kapazitaet. */
public record FluidInfo(BlockPos pos, int tier, FluidStack content, int capacity) {

    /**
     * Hand-written codec; write and read must keep the same field order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FluidInfo> STREAM_CODEC = StreamCodec.of(FluidInfo::write, FluidInfo::read);

    private static void write(RegistryFriendlyByteBuf buffer, FluidInfo info) {
        buffer.writeBlockPos(info.pos);
        buffer.writeVarInt(info.tier);
        // The optional fluid codec lets an empty tank encode.
        FluidStack.OPTIONAL_STREAM_CODEC.encode(buffer, info.content);
        buffer.writeVarInt(info.capacity);
    }

    private static FluidInfo read(RegistryFriendlyByteBuf buffer) {
        // Reads position, tier, fluid and capacity in the order write produced them.
        return new FluidInfo(buffer.readBlockPos(), buffer.readVarInt(),
                FluidStack.OPTIONAL_STREAM_CODEC.decode(buffer), buffer.readVarInt());
    }

    /**
     * An empty stack reports 0 instead of its stored amount.
     */
    public int amount() {
        return content.isEmpty() ? 0 : content.getAmount();
    }

    public String fluidName() {
        // An empty tank shows the literal label "leer" instead of a fluid name.
        return content.isEmpty() ? "leer" : content.getHoverName().getString();
    }
}
