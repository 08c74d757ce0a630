/*
 * Drives the press block entity on the shared test server through its item and energy
 * capabilities. Input goes in through the top handler and dust comes out of the bottom one, while
 * the energy buffer is filled with SmelterBlockEntityTest.charge. The tests check the LIT block
 * state across a work cycle, the energy drawn per cycle, and the dust chosen for each input. They
 * also check that items without a result are refused, and that an unpowered press keeps its input.
 * The yield test changes a shared config value and puts it back in a finally block, so later tests
 * see the old value.
 */
package de.dratalix.quantumstorage.block.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.block.PressBlock;
import de.dratalix.quantumstorage.config.QuantumStorageConfig;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;

class PressBlockEntityTest {

    /**
     * The handler depends on the side: in these tests the top accepts input and the bottom gives
     * out the result.
     */
    private static IItemHandler items(ServerLevel level, BlockPos pos, Direction side) {
        return level.getCapability(Capabilities.ItemHandler.BLOCK, pos, side);
    }

    /** Job 25: a powered T1 press turns one raw iron into 3 iron dust in 100 ticks at 36 FE a tick, glowing while it works. */
    @Test
    void pressesRawIronToDust() {
        ServerLevel level = TestServer.level();
        BlockPos pos = TestServer.area();
        // Flag 3 makes the block change notify both its neighbours and clients.
        level.setBlock(pos, ModBlocks.QUANTUM_PRESS_T1.get().defaultBlockState(), 3);
        IEnergyStorage power = SmelterBlockEntityTest.charge(level, pos);
        // The level is read right after charging, so the later difference is exactly what one
        // cycle drew.
        int full = power.getEnergyStored();
        assertTrue(items(level, pos, Direction.UP).insertItem(0, new ItemStack(Items.RAW_IRON), false).isEmpty());

        // A single tick is enough for the press to start and set LIT.
        TestServer.tick(1);
        assertTrue(level.getBlockState(pos).getValue(PressBlock.LIT));
        // 1 + 99 makes 100 ticks in total, one full T1 cycle.
        TestServer.tick(99);
        ItemStack dust = items(level, pos, Direction.DOWN).extractItem(0, 64, false);
        assertTrue(dust.is(ModItems.IRON_DUST.get()));
        assertEquals(3, dust.getCount());
        // One cycle costs 100 ticks × 36 FE, which is 3,600 FE.
        assertEquals(100 * 36, full - power.getEnergyStored());
        // With the input used up, the next tick turns LIT off again.
        TestServer.tick(1);
        assertFalse(level.getBlockState(pos).getValue(PressBlock.LIT));
    }

    /** Job 25: the dust comes from the input's c:ores / c:raw_materials tag; what has none is refused; no power, no dust. */
    @Test
    void dustFollowsTagsAndNeedsPower() {
        ServerLevel level = TestServer.level();
        BlockPos pos = TestServer.area();
        level.setBlock(pos, ModBlocks.QUANTUM_PRESS_T1.get().defaultBlockState(), 3);
        // The cast gives direct access to resultFor and the container, so recipes can be checked
        // without running the machine.
        PressBlockEntity press = (PressBlockEntity) level.getBlockEntity(pos);

        // Each row pairs an input item with the dust expected from it; every result must hold 3,
        // the T1 yield.
        Object[][] cases = {
                {Items.DEEPSLATE_IRON_ORE, ModItems.IRON_DUST.get()},
                {Items.RAW_GOLD, ModItems.GOLD_DUST.get()},
                {Items.RAW_COPPER, ModItems.COPPER_DUST.get()},
                {ModItems.TITANIT_ORE.get(), ModItems.TITANIT_DUST.get()},
                {ModItems.DEEPSLATE_VOLTIT_ORE.get(), ModItems.VOLTIT_DUST.get()},
                {ModItems.QUANTIT_CRYSTAL.get(), ModItems.CRUSHED_QUANTIT.get()},
                {ModItems.SILIKA_ORE.get(), ModItems.SILIKA_DUST.get()}};
        for (Object[] c : cases) {
            ItemStack out = press.resultFor(new ItemStack((Item) c[0]));
            assertTrue(out.is((Item) c[1]), c[0] + " -> " + out);
            assertEquals(3, out.getCount());
        }
        // Dust itself and plain blocks carry no ore tag.
        IItemHandler top = items(level, pos, Direction.UP);
        // insertItem returns the part it did not take, so a count of 1 means the whole single item
        // was refused.
        assertEquals(1, top.insertItem(0, new ItemStack(Items.DIRT), false).getCount());
        assertEquals(1, top.insertItem(0, new ItemStack(ModItems.IRON_DUST.get()), false).getCount());

        // This press was never charged, so 120 ticks pass without progress and the single input
        // stays in place.
        top.insertItem(0, new ItemStack(Items.RAW_IRON), false);
        TestServer.tick(120);
        assertTrue(press.getContainer().getItem(PressBlockEntity.SLOT_OUTPUT).isEmpty(), "no power, no dust");
        assertEquals(1, press.getContainer().getItem(PressBlockEntity.SLOT_INPUT).getCount());
    }

    /** Job 25: the yield rises with the tier (T5: 8 dust) and follows the server config's presse_ausbeute. */
    @Test
    void yieldPerTierAndConfig() {
        ServerLevel level = TestServer.level();
        BlockPos pos = TestServer.area();
        level.setBlock(pos, ModBlocks.QUANTUM_PRESS_T5.get().defaultBlockState(), 3);
        SmelterBlockEntityTest.charge(level, pos);
        // Two raw copper leave a second item in place for the cycle run after the config change.
        items(level, pos, Direction.UP).insertItem(0, new ItemStack(Items.RAW_COPPER, 2), false);
        TestServer.tick(100);
        // The first cycle of the T5 press yields 8 dust from one item.
        assertEquals(8, items(level, pos, Direction.DOWN).extractItem(0, 64, false).getCount());

        // The variable is used for the T5 press, so index 4 holds the T5 yield.
        var t5 = QuantumStorageConfig.PRESS_YIELD[4];
        int before = t5.get();
        try {
            t5.set(12);
            TestServer.tick(100);
            // The second copper now yields the configured 12.
            assertEquals(12, items(level, pos, Direction.DOWN).extractItem(0, 64, false).getCount());
        } finally {
            // Restoring the value even when an assertion fails keeps the shared config unchanged
            // for other tests.
            t5.set(before);
        }
    }
}
