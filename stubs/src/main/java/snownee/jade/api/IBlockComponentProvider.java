// Stand-in for Jade's snownee.jade.api.IBlockComponentProvider (the real one cannot be had here): only what the mod implements.
package snownee.jade.api;

/** A tooltip provider for blocks. */
public interface IBlockComponentProvider extends IComponentProvider<BlockAccessor> {
}
