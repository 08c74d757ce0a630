// Stand-in implementation of Jade's registration interfaces (the real ones cannot be had here): keeps what a plug-in registers.
package snownee.jade.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Pass it to a plug-in's register and registerClient, then ask it which providers apply to a block
 * entity or a block (those registered for its class or a superclass, in the order registered).
 */
public class SimpleWailaRegistration implements IWailaCommonRegistration, IWailaClientRegistration {
    private final Map<Class<? extends BlockEntity>, List<IServerDataProvider<BlockAccessor>>> dataProviders = new LinkedHashMap<>();
    private final Map<Class<? extends Block>, List<IBlockComponentProvider>> componentProviders = new LinkedHashMap<>();

    public SimpleWailaRegistration() {
    }

    @Override
    public void registerBlockDataProvider(IServerDataProvider<BlockAccessor> dataProvider,
                                          Class<? extends BlockEntity> blockEntityClass) {
        dataProviders.computeIfAbsent(blockEntityClass, c -> new ArrayList<>()).add(dataProvider);
    }

    @Override
    public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
        componentProviders.computeIfAbsent(blockClass, c -> new ArrayList<>()).add(provider);
    }

    /** The data providers that apply to the block entity. */
    public List<IServerDataProvider<BlockAccessor>> dataProvidersFor(BlockEntity blockEntity) {
        List<IServerDataProvider<BlockAccessor>> found = new ArrayList<>();
        if (blockEntity == null) return found;
        dataProviders.forEach((type, providers) -> {
            if (type.isInstance(blockEntity)) found.addAll(providers);
        });
        return found;
    }

    /** The tooltip providers that apply to the block (each once). */
    public List<IBlockComponentProvider> componentProvidersFor(Block block) {
        List<IBlockComponentProvider> found = new ArrayList<>();
        componentProviders.forEach((type, providers) -> {
            if (type.isInstance(block)) {
                for (IBlockComponentProvider provider : providers) if (!found.contains(provider)) found.add(provider);
            }
        });
        return found;
    }
}
