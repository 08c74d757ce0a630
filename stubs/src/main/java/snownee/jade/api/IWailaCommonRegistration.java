// Stand-in for Jade's snownee.jade.api.IWailaCommonRegistration (the real one cannot be had here): only what the mod calls.
package snownee.jade.api;

import net.minecraft.world.level.block.entity.BlockEntity;

public interface IWailaCommonRegistration {
    /** The provider writes server data for block entities of the class and its subclasses. */
    void registerBlockDataProvider(IServerDataProvider<BlockAccessor> dataProvider, Class<? extends BlockEntity> blockEntityClass);
}
