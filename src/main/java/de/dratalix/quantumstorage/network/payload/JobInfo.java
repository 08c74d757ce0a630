/*
 * One running craft job for the client's list: location, target item, amount, progress step and an
 * optional problem text. Helpers derive the progress fraction and the stalled state.
 */
package de.dratalix.quantumstorage.network.payload;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/** Ein laufender Craft-Auftrag fuer die Liste im Client. */
public record JobInfo(BlockPos pos, ItemStack target, long amount, int step, int steps, String problem) {

    /**
     * Hand-written codec; field order in write and read must stay the same.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, JobInfo> STREAM_CODEC = StreamCodec.of(JobInfo::write, JobInfo::read);

    private static void write(RegistryFriendlyByteBuf buffer, JobInfo info) {
        buffer.writeBlockPos(info.pos);
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, info.target);
        buffer.writeVarLong(info.amount);
        buffer.writeVarInt(info.step);
        buffer.writeVarInt(info.steps);
        // A null problem is sent as an empty string, so a decoded job never has a null problem and
        // empty means none. writeUtf rejects strings longer than 128 characters.
        buffer.writeUtf(info.problem == null ? "" : info.problem, 128);
    }

    private static JobInfo read(RegistryFriendlyByteBuf buffer) {
        // The 128-character limit here matches the one used on write.
        return new JobInfo(buffer.readBlockPos(), ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer),
                buffer.readVarLong(), buffer.readVarInt(), buffer.readVarInt(), buffer.readUtf(128));
    }

    /** Fortschritt 0..1 (0 ohne Schritte). */
    public float progress() {
        // Zero or negative steps return 0 instead of dividing by zero.
        if (steps <= 0) return 0.0F;
        // For example, step 3 of 4 gives 0.75, and step 5 of 4 is clamped to 1.0.
        return Math.min(1.0F, (float) step / (float) steps);
    }

    /** Ob der Auftrag gerade steht (ein Problem gemeldet ist). */
    public boolean steht() {
        // True only for a non-empty problem text.
        return problem != null && !problem.isEmpty();
    }
}
