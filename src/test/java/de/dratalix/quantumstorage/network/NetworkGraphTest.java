/*
 * Tests how NetworkManager groups placed blocks into StorageNetwork objects. The helpers place
 * blocks and look up the network at a position, and line builds a straight chain of five nodes.
 * The tests check node counts by kind, check that additions and removals at an edge keep the same
 * network object without a full rebuild (the counter is reset first and read afterwards), and
 * check that removing and replacing a middle cable splits and merges both the networks and their
 * stored amounts.
 */
package de.dratalix.quantumstorage.network;

import static org.junit.jupiter.api.Assertions.*;

import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.api.storage.StorageKey;
import de.dratalix.quantumstorage.block.entity.ControllerBlockEntity;
import de.dratalix.quantumstorage.block.entity.DriveRackBlockEntity;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModItems;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Job 4: building, splitting and merging storage networks. */
class NetworkGraphTest {

    private static void place(BlockPos pos, Supplier<? extends Block> block) {
        // Flag 3 notifies neighbours, which is what lets the manager update the network on
        // placement.
        TestServer.level().setBlock(pos, block.get().defaultBlockState(), 3);
    }

    private static StorageNetwork at(BlockPos pos) {
        // Returns the network object itself, so assertSame checks that two positions share one
        // network.
        return NetworkManager.networkAt(TestServer.level(), pos);
    }

    /** Builds controller, three cables east and a rack at the end. */
    private static void line(BlockPos ctrl) {
        // Layout: controller at x0, cables at x1 to x3, rack at x4, which makes five nodes.
        place(ctrl, ModBlocks.CONTROLLER_T5);
        for (int x = 1; x <= 3; x++) place(ctrl.east(x), ModBlocks.QUANTUM_CABLE);
        place(ctrl.east(4), ModBlocks.DRIVE_RACK_T5);
    }

    /** Job 4: the nodes form one network; nodes added or removed at its edge join it once, without a rebuild. */
    @Test
    void nodesJoinOneNetworkIncrementally() {
        BlockPos ctrl = TestServer.area();
        line(ctrl);
        // The terminal sits above the middle cable: 1 controller + 3 cables + 1 rack + 1 terminal
        // = 6 nodes.
        place(ctrl.east(2).above(), ModBlocks.ACCESS_TERMINAL_T1);
        StorageNetwork net = at(ctrl);
        assertSame(net, at(ctrl.east(4)));
        assertEquals(6, net.getNodeCount());
        assertEquals(1, net.getControllerCount());
        assertEquals(3, net.getCableCount());
        assertEquals(1, net.getTerminalCount());
        assertEquals(2, net.getDeviceCount(), "rack and terminal; cables and controller are no devices");

        // The counter is zeroed so only the edge changes below are counted.
        NetworkManager.resetFullRebuilds();
        place(ctrl.east(5), ModBlocks.QUANTUM_CABLE);
        // Adds a cable at x5 and a T1 rack at x6: 8 nodes, 4 cables, 2 racks, 3 devices.
        place(ctrl.east(6), ModBlocks.DRIVE_RACK_T1);
        assertSame(net, at(ctrl.east(6)));
        assertEquals(8, net.getNodeCount());
        assertEquals(3, net.getDeviceCount(), "each joined node is counted once");
        assertEquals(4, net.getCableCount());
        assertEquals(2, net.getRackCount());
        // Removing the end rack leaves the x5 cable in place, so 7 nodes remain.
        place(ctrl.east(6), () -> Blocks.AIR);
        assertSame(net, at(ctrl));
        assertEquals(7, net.getNodeCount());
        assertEquals(1, net.getRackCount());
        assertEquals(0, NetworkManager.fullRebuilds(), "edge changes must not rebuild the network");
    }

    /** Job 4: removing a middle cable splits the network and its stock; putting it back merges both halves. */
    @Test
    void middleCableSplitsAndMerges() {
        BlockPos ctrl = TestServer.area();
        BlockPos middle = ctrl.east(2);
        BlockPos rack = ctrl.east(4);
        line(ctrl);
        ((DriveRackBlockEntity) TestServer.level().getBlockEntity(rack)).insertCard(new ItemStack(ModItems.CARD_1K.get()));
        ((ControllerBlockEntity) TestServer.level().getBlockEntity(ctrl)).getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        // The tick lets the powered controller bring the network online before storing.
        TestServer.tick(1);
        StorageKey stone = StorageKey.fromStack(new ItemStack(Items.STONE));
        StorageNetwork whole = at(ctrl);
        // insert returns the remainder; EMPTY means all 64 were stored.
        assertEquals(ItemStack.EMPTY, whole.insert(new ItemStack(Items.STONE, 64)));

        // The split leaves the controller with the x1 cable on one side and the x3 cable with the
        // rack on the other.
        place(middle, () -> Blocks.AIR);
        // The old network object is marked invalid instead of being reused.
        assertFalse(whole.isValid());
        StorageNetwork ctrlSide = at(ctrl);
        StorageNetwork rackSide = at(rack);
        assertNotSame(ctrlSide, rackSide);
        // The stone lives on the rack's card, so the controller side holds none.
        assertEquals(0, ctrlSide.getAmount(stone), "the controller side has no rack left");
        assertEquals(0, rackSide.getControllerCount());
        assertFalse(rackSide.isOnline());
        // The whole stack of 5 dirt comes back as the remainder.
        assertEquals(5, rackSide.insert(new ItemStack(Items.DIRT, 5)).getCount(), "no controller, no storing");

        NetworkManager.resetFullRebuilds();
        place(middle, ModBlocks.QUANTUM_CABLE);
        StorageNetwork merged = at(ctrl);
        assertSame(merged, at(rack));
        // Back to the original five nodes.
        assertEquals(5, merged.getNodeCount());
        assertEquals(64, merged.getAmount(stone));
        assertEquals(0, NetworkManager.fullRebuilds(), "merging two known halves needs no rebuild");
        // A tick runs before storing into the merged network, as one did after powering at the
        // start.
        TestServer.tick(1);
        assertEquals(ItemStack.EMPTY, merged.insert(new ItemStack(Items.STONE, 1)));
    }

    /** Job 4: a cable put back between the controller's network and an unlooked-up rack side joins the rack too. */
    @Test
    void replacedCableJoinsAnUnbookedSide() {
        BlockPos ctrl = TestServer.area();
        BlockPos middle = ctrl.east(2);
        line(ctrl);
        ((DriveRackBlockEntity) TestServer.level().getBlockEntity(ctrl.east(4))).insertCard(new ItemStack(ModItems.CARD_1K.get()));
        ((ControllerBlockEntity) TestServer.level().getBlockEntity(ctrl)).getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        TestServer.tick(1);
        assertEquals(ItemStack.EMPTY, at(ctrl).insert(new ItemStack(Items.STONE, 7)));
        // After this split the rack side is never looked up through networkAt, unlike in the test
        // above.
        place(middle, () -> Blocks.AIR);
        assertEquals(0, at(ctrl).getRackCount());
        place(middle, ModBlocks.QUANTUM_CABLE);
        StorageNetwork net = at(ctrl);
        assertEquals(5, net.getNodeCount());
        // The merge still finds the rack and its 7 stone.
        assertEquals(1, net.getRackCount());
        assertEquals(7, net.getAmount(StorageKey.fromStack(new ItemStack(Items.STONE))));
    }
}
