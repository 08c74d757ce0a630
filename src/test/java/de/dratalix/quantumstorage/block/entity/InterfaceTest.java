package de.dratalix.quantumstorage.block.entity;

import static de.dratalix.quantumstorage.block.entity.BusJobsTest.count;
import static de.dratalix.quantumstorage.block.entity.BusJobsTest.key;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.network.StorageNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;

/** Interface: nine slots to the outside, kept at their stock targets from the network. */
class InterfaceTest {
    private static final ServerLevel LEVEL = TestServer.level();

    private static InterfaceBlockEntity place(BlockPos pos) {
        LEVEL.setBlock(pos, ModBlocks.INTERFACE.get().defaultBlockState(), 3);
        return (InterfaceBlockEntity) LEVEL.getBlockEntity(pos);
    }

    /** Job 18: what a machine puts in goes on to the network; a stock target is fetched and refilled. */
    @Test
    void handsOverAndKeepsStockTargets() {
        BlockPos ctrl = TestServer.area();
        StorageNetwork net = BusJobsTest.network(ctrl);
        InterfaceBlockEntity ifc = place(ctrl.east());
        IItemHandler outside = LEVEL.getCapability(Capabilities.ItemHandler.BLOCK, ctrl.east(), Direction.EAST);
        assertEquals(9, outside.getSlots());

        outside.insertItem(0, new ItemStack(Items.STONE, 40), false);
        TestServer.tick(10);
        assertEquals(40, net.getAmount(key(Items.STONE)), "without a target everything goes on");
        assertEquals(0, count(outside, Items.STONE));

        net.insert(new ItemStack(Items.COAL, 64));
        ifc.setVorgabe(0, new ItemStack(Items.COAL, 16));
        TestServer.tick(10);
        assertEquals(16, count(outside, Items.COAL));
        assertEquals(48, net.getAmount(key(Items.COAL)));

        outside.extractItem(0, 10, false);
        TestServer.tick(10);
        assertEquals(16, count(outside, Items.COAL), "a machine took 10, they are fetched again");
        assertEquals(38, net.getAmount(key(Items.COAL)));
    }

    /** Job 18: the target counts for all nine slots: a sort spread over two slots is cut back to the target in total, and two lines of one sort add up. */
    @Test
    void targetCountsOverAllSlots() {
        BlockPos ctrl = TestServer.area();
        StorageNetwork net = BusJobsTest.network(ctrl);
        InterfaceBlockEntity ifc = place(ctrl.east());
        IItemHandler outside = LEVEL.getCapability(Capabilities.ItemHandler.BLOCK, ctrl.east(), Direction.EAST);
        ifc.setVorgabe(0, new ItemStack(Items.COAL, 16));
        outside.insertItem(0, new ItemStack(Items.COAL, 16), false);
        outside.insertItem(5, new ItemStack(Items.COAL, 20), false); // a machine's output in another slot
        TestServer.tick(10);
        assertEquals(16, count(outside, Items.COAL), "20 beyond the target go to the network");
        assertEquals(20, net.getAmount(key(Items.COAL)));

        ifc.setVorgabe(1, new ItemStack(Items.COAL, 16));
        TestServer.tick(10);
        assertEquals(32, count(outside, Items.COAL), "two lines of one sort add up");
        assertEquals(4, net.getAmount(key(Items.COAL)));
    }
}
