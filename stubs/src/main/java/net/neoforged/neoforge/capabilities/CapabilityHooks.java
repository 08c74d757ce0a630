// Stand-in for NeoForge's own capability providers of vanilla content (the real ones cannot be had here): chest, furnace and bucket.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.fluids.capability.wrappers.FluidBucketWrapper;
import net.neoforged.neoforge.items.wrapper.InvWrapper;
import net.neoforged.neoforge.items.wrapper.SidedInvWrapper;

public final class CapabilityHooks {
    private CapabilityHooks() {}

    /** Chest: all 27 slots from every side. Furnace: by face (no face: all slots). Buckets: their fluid. */
    public static void registerVanillaProviders(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, BlockEntityType.CHEST, (chest, side) -> new InvWrapper(chest.getContainer()));
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, BlockEntityType.FURNACE,
                (furnace, side) -> side == null ? new InvWrapper(furnace.getContainer()) : new SidedInvWrapper(furnace.getContainer(), side));
        event.registerItem(Capabilities.FluidHandler.ITEM, (stack, context) -> new FluidBucketWrapper(stack),
                Items.BUCKET, Items.WATER_BUCKET, Items.LAVA_BUCKET);
    }
}
