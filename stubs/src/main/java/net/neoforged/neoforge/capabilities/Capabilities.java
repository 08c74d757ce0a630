// Stand-in for NeoForge's net.neoforged.neoforge.capabilities.Capabilities (the real one cannot be had here): only what the mod calls.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * NeoForge also defines item and entity forms of these capabilities, and more capabilities
 * besides; this stub offers only the block ones and the fluid item one.
 */
public final class Capabilities {
    private Capabilities() {}

    public static final class EnergyStorage {
        private EnergyStorage() {}

        public static final BlockCapability<IEnergyStorage, Direction> BLOCK =
                BlockCapability.create(id("energy"), IEnergyStorage.class, Direction.class);
    }

    public static final class FluidHandler {
        private FluidHandler() {}

        public static final BlockCapability<IFluidHandler, Direction> BLOCK =
                BlockCapability.create(id("fluid_handler"), IFluidHandler.class, Direction.class);
        public static final ItemCapability<IFluidHandlerItem, Void> ITEM =
                ItemCapability.create(id("fluid_handler"), IFluidHandlerItem.class, Void.class);
    }

    public static final class ItemHandler {
        private ItemHandler() {}

        public static final BlockCapability<IItemHandler, Direction> BLOCK =
                BlockCapability.create(id("item_handler"), IItemHandler.class, Direction.class);
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("neoforge", path);
    }
}
