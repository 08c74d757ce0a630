package de.dratalix.quantumstorage.block.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.block.SmelterBlock;
import de.dratalix.quantumstorage.init.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;

class SmelterBlockEntityTest {

    private static IItemHandler items(ServerLevel level, BlockPos pos, Direction side) {
        return level.getCapability(Capabilities.ItemHandler.BLOCK, pos, side);
    }

    /** Fills the buffer through the energy capability, the way a cable would (shared by the machine tests here). */
    static IEnergyStorage charge(ServerLevel level, BlockPos pos) {
        IEnergyStorage power = level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, Direction.NORTH);
        assertNotNull(power);
        while (power.receiveEnergy(1_000_000, false) > 0) { }
        return power;
    }

    private static boolean lit(ServerLevel level, BlockPos pos) {
        return level.getBlockState(pos).getValue(SmelterBlock.LIT);
    }

    /** Job 24: a powered T1 smelter turns raw iron into two ingots per piece, lights up while working, and costs 100 ticks x 20 FE. */
    @Test
    void smeltsRawIronWithEnergyAndLightsWhileWorking() {
        ServerLevel level = TestServer.level();
        BlockPos pos = TestServer.area();
        level.setBlock(pos, ModBlocks.QUANTUM_SMELTER_T1.get().defaultBlockState(), 3);
        IEnergyStorage power = charge(level, pos);
        int full = power.getEnergyStored();
        assertTrue(items(level, pos, Direction.UP).insertItem(0, new ItemStack(Items.RAW_IRON, 2), false).isEmpty());

        TestServer.tick(1);
        assertTrue(lit(level, pos), "works and glows");
        TestServer.tick(99);
        IItemHandler bottom = items(level, pos, Direction.DOWN);
        assertTrue(bottom.getStackInSlot(0).is(Items.IRON_INGOT));
        assertEquals(2, bottom.getStackInSlot(0).getCount(), "raw material gives double");
        assertEquals(100 * 20, full - power.getEnergyStored());

        TestServer.tick(101);
        assertEquals(4, bottom.extractItem(0, 64, false).getCount());
        assertFalse(lit(level, pos), "idle again once the input is used up");
    }

    /** Job 24: no energy means no work; ores double, other furnace inputs do not; a full output makes it wait. */
    @Test
    void yieldAndWaitingRules() {
        ServerLevel level = TestServer.level();
        BlockPos pos = TestServer.area();
        level.setBlock(pos, ModBlocks.QUANTUM_SMELTER_T5.get().defaultBlockState(), 3);
        SmelterBlockEntity smelter = (SmelterBlockEntity) level.getBlockEntity(pos);
        IItemHandler top = items(level, pos, Direction.UP);
        IItemHandler bottom = items(level, pos, Direction.DOWN);

        // Without power nothing moves and the block stays dark.
        top.insertItem(0, new ItemStack(Items.IRON_ORE), false);
        TestServer.tick(20);
        assertTrue(bottom.getStackInSlot(0).isEmpty());
        assertFalse(lit(level, pos));

        // An ore block counts like a raw material: two ingots.
        charge(level, pos);
        TestServer.tick(10);
        assertEquals(2, bottom.extractItem(0, 64, false).getCount());

        // Sand is neither ore nor raw material: one glass only.
        top.insertItem(0, new ItemStack(Items.SAND), false);
        TestServer.tick(10);
        ItemStack glass = bottom.extractItem(0, 64, false);
        assertTrue(glass.is(Items.GLASS));
        assertEquals(1, glass.getCount());

        // 63 ingots in the output: two more would not fit, so it waits and keeps its input.
        smelter.getContainer().setItem(SmelterBlockEntity.SLOT_OUTPUT, new ItemStack(Items.IRON_INGOT, 63));
        top.insertItem(0, new ItemStack(Items.RAW_IRON), false);
        TestServer.tick(20);
        assertEquals(63, bottom.getStackInSlot(0).getCount());
        assertEquals(1, smelter.getContainer().getItem(SmelterBlockEntity.SLOT_INPUT).getCount());
        assertFalse(lit(level, pos));
    }

    /** Job 24: sides split the slots: the top and sides take only smeltable input, the bottom gives only the output. */
    @Test
    void sidesSeparateInputAndOutput() {
        ServerLevel level = TestServer.level();
        BlockPos pos = TestServer.area();
        level.setBlock(pos, ModBlocks.QUANTUM_SMELTER_T1.get().defaultBlockState(), 3);
        SmelterBlockEntity smelter = (SmelterBlockEntity) level.getBlockEntity(pos);
        smelter.getContainer().setItem(SmelterBlockEntity.SLOT_OUTPUT, new ItemStack(Items.IRON_INGOT, 5));
        IItemHandler top = items(level, pos, Direction.UP);
        IItemHandler west = items(level, pos, Direction.WEST);
        IItemHandler bottom = items(level, pos, Direction.DOWN);

        assertEquals(1, top.insertItem(0, new ItemStack(Items.DIRT), false).getCount(), "no furnace recipe: refused");
        assertTrue(west.insertItem(0, new ItemStack(Items.RAW_GOLD, 3), false).isEmpty());
        assertTrue(top.extractItem(0, 64, false).isEmpty(), "input and output cannot be pulled from the top");
        assertEquals(2, bottom.insertItem(0, new ItemStack(Items.RAW_GOLD, 2), false).getCount(), "bottom takes nothing in");
        assertEquals(5, bottom.extractItem(0, 64, false).getCount());
        assertEquals(3, smelter.getContainer().getItem(SmelterBlockEntity.SLOT_INPUT).getCount());
    }
}
