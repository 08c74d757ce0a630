// Stand-in for Jade's snownee.jade.api.Accessor (the real one cannot be had here): only what the mod calls.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.HitResult;

/** What the player looks at, with the data the server sent for it. */
public interface Accessor<T extends HitResult> {
    /** The data the server's data providers wrote (empty on the server, or before it answered). */
    CompoundTag getServerData();
}
