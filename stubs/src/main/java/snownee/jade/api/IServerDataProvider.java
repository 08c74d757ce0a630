// Stand-in for Jade's snownee.jade.api.IServerDataProvider (the real one cannot be had here): only what the mod implements.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;

/** Runs on the server: writes what the client's tooltip needs into the data sent along. */
public interface IServerDataProvider<T extends Accessor<?>> extends IJadeProvider {
    void appendServerData(CompoundTag data, T accessor);

    /** Whether the client asks the server for data about this target at all. */
    default boolean shouldRequestData(T accessor) {
        return true;
    }
}
