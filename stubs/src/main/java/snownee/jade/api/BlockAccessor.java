// Stand-in for Jade's snownee.jade.api.BlockAccessor (the real one cannot be had here): only what the mod calls.
package snownee.jade.api;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;

/** A block the player looks at. The host implements it. */
public interface BlockAccessor extends Accessor<BlockHitResult> {
    /** The block entity there, or null. */
    BlockEntity getBlockEntity();
}
