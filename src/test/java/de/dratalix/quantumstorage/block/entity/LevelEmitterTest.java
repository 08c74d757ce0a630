/*
 * Tests the level emitter's redstone output against the stone count in a network. emitter places
 * one east of the controller, watching stone with a threshold of 32. Each check reads the signal
 * at the block east of the emitter after two ticks.
 */
package de.dratalix.quantumstorage.block.entity;

import static de.dratalix.quantumstorage.block.entity.BusJobsTest.key;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.block.LevelEmitterBlock;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.network.StorageNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Level emitter: a redstone signal by the stock of one sort against a threshold. */
class LevelEmitterTest {
    private static final ServerLevel LEVEL = TestServer.level();

    /**
     * No mode is set here, so signalFollowsTheStock relies on the emitter's starting mode acting
     * as "below".
     */
    private static LevelEmitterBlockEntity emitter(BlockPos pos) {
        LEVEL.setBlock(pos, ModBlocks.LEVEL_EMITTER.get().defaultBlockState(), 3);
        LevelEmitterBlockEntity be = (LevelEmitterBlockEntity) LEVEL.getBlockEntity(pos);
        be.setFilter(new ItemStack(Items.STONE));
        be.setThreshold(32);
        return be;
    }

    /** Job 21: "below" mode: a signal while the network holds less stone than the threshold, none once it holds that much. */
    @Test
    void signalFollowsTheStock() {
        BlockPos ctrl = TestServer.area();
        StorageNetwork net = BusJobsTest.network(ctrl);
        BlockPos pos = ctrl.east();
        emitter(pos);
        TestServer.tick(2);
        // The block east of the emitter is where its signal is received.
        assertTrue(LEVEL.hasNeighborSignal(pos.east()), "0 stone is below 32");
        net.insert(new ItemStack(Items.STONE, 32));
        TestServer.tick(2);
        assertFalse(LEVEL.hasNeighborSignal(pos.east()), "32 is not below 32");
        // The block state's POWERED flag follows the signal as well.
        assertFalse(LEVEL.getBlockState(pos).getValue(LevelEmitterBlock.POWERED));
    }

    /** Job 21: "at least" mode counts the threshold as reached; no sort or no power means no signal. */
    @Test
    void atLeastModeNoFilterAndNoPower() {
        BlockPos ctrl = TestServer.area();
        StorageNetwork net = BusJobsTest.network(ctrl);
        BlockPos pos = ctrl.east();
        LevelEmitterBlockEntity be = emitter(pos);
        // In "at least" mode, a stock equal to the threshold gives a signal.
        be.setMode(LevelEmitterBlockEntity.MODE_ATLEAST);
        net.insert(new ItemStack(Items.STONE, 32));
        TestServer.tick(2);
        assertTrue(LEVEL.hasNeighborSignal(pos.east()), "32 reaches 32");
        // Taking one stone leaves 31, which is under the threshold.
        net.extract(key(Items.STONE), 1);
        TestServer.tick(2);
        assertFalse(LEVEL.hasNeighborSignal(pos.east()));

        be.setMode(LevelEmitterBlockEntity.MODE_BELOW);
        // An empty filter watches nothing.
        be.setFilter(ItemStack.EMPTY);
        TestServer.tick(2);
        assertFalse(LEVEL.hasNeighborSignal(pos.east()), "nothing watched, no signal");

        be.setFilter(new ItemStack(Items.STONE));
        TestServer.tick(2);
        // With stone watched again, 31 is below 32 in "below" mode, so the signal returns.
        assertTrue(LEVEL.hasNeighborSignal(pos.east()));
        ((ControllerBlockEntity) LEVEL.getBlockEntity(ctrl)).getEnergyStorage().setStored(0);
        // Two ticks after the controller's energy is set to zero.
        TestServer.tick(2);
        assertFalse(LEVEL.hasNeighborSignal(pos.east()), "an unpowered network gives no signal");
    }
}
