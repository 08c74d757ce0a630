// Stand-in for Jade's snownee.jade.api.IWailaClientRegistration (the real one cannot be had here): only what the mod calls.
package snownee.jade.api;

import net.minecraft.world.level.block.Block;

public interface IWailaClientRegistration {
    /** The provider adds tooltip lines for blocks of the class and its subclasses. */
    void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass);
}
