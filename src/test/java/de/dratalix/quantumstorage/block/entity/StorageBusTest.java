/*
 * Tests the storage bus as a bridge between the network and an outside chest. Each test builds a
 * charged controller, puts a chest two blocks away and places a bus between them facing the chest.
 * Items then flow through net.insert and net.extract. controllerOnly leaves the chest as the only
 * storage, while BusJobsTest.network also brings a rack at ctrl.above(). The tests check that a
 * new bus reads its chest at once, and that changes made by hand appear after one storage scan.
 * They also check that removing the bus drops its items from the network, and that priority,
 * filter and void card behave as expected.
 */
package de.dratalix.quantumstorage.block.entity;

import static de.dratalix.quantumstorage.block.entity.BusJobsTest.chest;
import static de.dratalix.quantumstorage.block.entity.BusJobsTest.count;
import static de.dratalix.quantumstorage.block.entity.BusJobsTest.key;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.block.BusBlock;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModItems;
import de.dratalix.quantumstorage.network.NetworkManager;
import de.dratalix.quantumstorage.network.StorageNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;

/** Storage bus: an outside chest as network storage, its priority, its filter and the void card. */
class StorageBusTest {
    /**
     * Every test shares this level and places its blocks relative to its own TestServer.area()
     * position.
     */
    private static final ServerLevel LEVEL = TestServer.level();

    /** A charged controller alone (no rack), so only storage buses hold items. */
    private static StorageNetwork controllerOnly(BlockPos ctrl) {
        LEVEL.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 3);
        ((ControllerBlockEntity) LEVEL.getBlockEntity(ctrl)).getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        // Two ticks give the controller time to form its network before it is looked up by
        // position.
        TestServer.tick(2);
        return NetworkManager.networkAt(LEVEL, ctrl);
    }

    private static StorageBusBlockEntity bus(BlockPos pos, Direction facing) {
        // FACING points the bus at the block it uses as storage.
        LEVEL.setBlock(pos, ModBlocks.STORAGE_BUS_T5.get().defaultBlockState().setValue(BusBlock.FACING, facing), 3);
        // One tick lets the new bus join the network before the tests use it.
        TestServer.tick(1);
        return (StorageBusBlockEntity) LEVEL.getBlockEntity(pos);
    }

    /** Job 14: the chest behind a storage bus is read, filled and emptied as network storage, and leaves with the bus. */
    @Test
    void chestBehindTheBusIsNetworkStorage() {
        BlockPos ctrl = TestServer.area();
        StorageNetwork net = controllerOnly(ctrl);
        // With the bus at ctrl.north() facing NORTH, this chest lies directly behind it.
        IItemHandler box = chest(ctrl.north(2));
        box.insertItem(0, new ItemStack(Items.STONE, 32), false);
        bus(ctrl.north(), Direction.NORTH);
        assertEquals(32, net.getAmount(key(Items.STONE)), "a new bus reads the chest at once");

        // An empty remainder means all 64 dirt were taken, and with no rack they can only go into
        // the chest.
        assertTrue(net.insert(new ItemStack(Items.DIRT, 64)).isEmpty());
        assertEquals(64, count(box, Items.DIRT));
        // Extraction also goes through the chest: 32 - 10 leaves 22 stone.
        assertEquals(10, net.extract(key(Items.STONE), 10).getCount());
        assertEquals(22, count(box, Items.STONE));

        box.insertItem(5, new ItemStack(Items.SAND, 7), false); // by hand, past the network
        // Waiting one tick past the T5 scan interval makes sure at least one rescan has run.
        TestServer.tick(TierStats.storageScanTicks(5) + 1);
        assertEquals(7, net.getAmount(key(Items.SAND)), "the next scan sees changes made by hand");
        assertEquals(22, net.getAmount(key(Items.STONE)));

        // Without any tick, removing the bus removes the chest's contents from the network right
        // away.
        LEVEL.setBlock(ctrl.north(), Blocks.AIR.defaultBlockState(), 3);
        assertEquals(0, net.getAmount(key(Items.STONE)));
        assertEquals(0, net.getAmount(key(Items.DIRT)));
    }

    /** Job 14: of two plain storage buses, inserts go to the one with the higher priority. */
    @Test
    void priorityDecidesWhichChestFillsFirst() {
        BlockPos ctrl = TestServer.area();
        StorageNetwork net = controllerOnly(ctrl);
        IItemHandler north = chest(ctrl.north(2));
        IItemHandler south = chest(ctrl.south(2));
        StorageBusBlockEntity a = bus(ctrl.north(), Direction.NORTH);
        StorageBusBlockEntity b = bus(ctrl.south(), Direction.SOUTH);

        // While only a has priority 1, the stone goes north.
        a.setPriority(1);
        net.insert(new ItemStack(Items.STONE, 16));
        assertEquals(16, count(north, Items.STONE));
        // Raising b to 2 puts it ahead of a, so the dirt goes south instead.
        b.setPriority(2);
        net.insert(new ItemStack(Items.DIRT, 16));
        assertEquals(16, count(south, Items.DIRT));
        assertEquals(0, count(north, Items.DIRT));
    }

    /** Job 14: a filtered bus gets its sort before the racks; the void card destroys only its sort once nothing has room. */
    @Test
    void filterPreferenceAndVoidCard() {
        BlockPos ctrl = TestServer.area();
        // Unlike controllerOnly, this network also has a rack, so sand reaching the chest shows
        // that the filtered bus is chosen ahead of it.
        StorageNetwork net = BusJobsTest.network(ctrl);
        IItemHandler box = chest(ctrl.north(2));
        StorageBusBlockEntity sb = bus(ctrl.north(), Direction.NORTH);
        sb.setFilter(new ItemStack(Items.SAND));

        net.insert(new ItemStack(Items.SAND, 64));
        net.insert(new ItemStack(Items.DIRT, 64));
        assertEquals(64, count(box, Items.SAND), "sand passes the rack for the bus that wants it");
        assertEquals(0, count(box, Items.DIRT), "the filter keeps dirt out of the chest");

        LEVEL.setBlock(ctrl.above(), Blocks.AIR.defaultBlockState(), 3); // the rack goes: nothing else has room
        // Slot 0 already holds 64 sand, so filling slots 1 up to the last fills the whole 27-slot
        // chest.
        for (int i = 1; i < box.getSlots(); i++) box.insertItem(i, new ItemStack(Items.SAND, 64), false);
        TestServer.tick(TierStats.storageScanTicks(5) + 1);
        // Twenty-seven slots of 64 come to 1,728 sand.
        assertEquals(27 * 64, net.getAmount(key(Items.SAND)));
        assertEquals(10, net.insert(new ItemStack(Items.SAND, 10)).getCount(), "a full chest hands the rest back");

        sb.getUpgradeContainer().setItem(0, new ItemStack(ModItems.UPGRADE_VOID.get()));
        // The void card makes the insert report full acceptance, yet the stored count stays
        // unchanged.
        assertTrue(net.insert(new ItemStack(Items.SAND, 10)).isEmpty());
        assertEquals(27 * 64, net.getAmount(key(Items.SAND)), "voided sand is not counted");
        // Dirt fails the filter and the rack is gone, so all 5 come back.
        assertEquals(5, net.insert(new ItemStack(Items.DIRT, 5)).getCount(), "only the filter's sort is voided");
    }
}
