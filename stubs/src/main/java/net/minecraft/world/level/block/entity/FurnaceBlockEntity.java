// Stand-in for Minecraft's net.minecraft.world.level.block.entity.FurnaceBlockEntity (the real one cannot be had here): a furnace's three slots and which face reaches which.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.state.BlockState;

/** Slot 0 input (from above), 1 fuel (from the sides and below), 2 result (out below). It does not smelt in the stand-in. */
public class FurnaceBlockEntity extends BlockEntity {
    public static final int SLOT_INPUT = 0;
    public static final int SLOT_FUEL = 1;
    public static final int SLOT_RESULT = 2;

    private final Sided items = new Sided();

    public FurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.FURNACE, pos, state);
        items.addListener(c -> setChanged());
    }

    public WorldlyContainer getContainer() {
        return items;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        ContainerHelper.saveAllItems(tag, items, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        ContainerHelper.loadAllItems(tag, items, registries);
    }

    private static final class Sided extends SimpleContainer implements WorldlyContainer {
        Sided() {
            super(3);
        }

        @Override
        public int[] getSlotsForFace(Direction side) {
            return side == Direction.UP ? new int[] {SLOT_INPUT}
                    : side == Direction.DOWN ? new int[] {SLOT_RESULT, SLOT_FUEL} : new int[] {SLOT_FUEL};
        }

        @Override
        public boolean canPlaceItem(int slot, ItemStack stack) {
            if (slot == SLOT_RESULT) return false;
            if (slot != SLOT_FUEL) return true;
            // A bucket goes in only while the fuel slot is empty; Minecraft accepts one whenever
            // the fuel slot holds no bucket.
            return stack.getBurnTime(RecipeType.SMELTING) > 0 || stack.is(Items.BUCKET) && getItem(SLOT_FUEL).isEmpty();
        }

        @Override
        public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction side) {
            return canPlaceItem(slot, stack);
        }

        @Override
        public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
            // Only an empty bucket leaves the fuel slot downward here; Minecraft also lets a water
            // bucket out.
            return side != Direction.DOWN || slot != SLOT_FUEL || stack.is(Items.BUCKET);
        }
    }
}
