package de.dratalix.quantumstorage.block.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.network.StorageNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Repair bus: mends damaged tools stored in the network and pays for each point with network energy. */
class RepairBusTest {

    private static ItemStack damaged(Item item, int damage) {
        ItemStack stack = new ItemStack(item);
        stack.setDamageValue(damage);
        return stack;
    }

    /** Lowest damage of the item's entries in the network, and how many pieces there are. */
    private static int[] state(StorageNetwork net, Item item) {
        int best = Integer.MAX_VALUE, pieces = 0;
        for (StorageNetwork.Entry e : net.snapshot()) {
            if (e.key().item() != item) continue;
            pieces += (int) e.count();
            best = Math.min(best, e.key().toStack(1).getDamageValue());
        }
        return new int[] {best, pieces};
    }

    /** Job 15: a T3 repair bus mends its rate per second and draws the configured FE per point. */
    @Test
    void repairsStoredToolWithEnergy() {
        BlockPos ctrl = TestServer.area();
        StorageNetwork net = BusJobsTest.network(ctrl);
        BusJobsTest.bus(ctrl.north(), ModBlocks.REPAIR_BUS_T3.get(), Direction.NORTH);
        int start = net.getStoredEnergy();
        TestServer.tick(20);
        int idle = start - net.getStoredEnergy(); // the network's own drain, nothing to repair yet

        net.insert(damaged(Items.DIAMOND_PICKAXE, 500));
        int before = net.getStoredEnergy();
        TestServer.tick(20);
        int points = TierStats.repairPerSecond(3);
        assertEquals(500 - points, state(net, Items.DIAMOND_PICKAXE)[0]);
        assertEquals(1, state(net, Items.DIAMOND_PICKAXE)[1], "the mended tool is back, once");
        assertEquals(points * TierStats.repairCostPerPoint(3), before - net.getStoredEnergy() - idle);
    }

    /** Job 15: a filter that cannot be damaged mends nothing; a tool filter mends that tool completely. */
    @Test
    void filterChoosesTheTool() {
        BlockPos ctrl = TestServer.area();
        StorageNetwork net = BusJobsTest.network(ctrl);
        BusBlockEntity bus = BusJobsTest.bus(ctrl.north(), ModBlocks.REPAIR_BUS_T5.get(), Direction.NORTH);
        net.insert(damaged(Items.DIAMOND_PICKAXE, 300));

        bus.setFilter(new ItemStack(Items.STONE));
        TestServer.tick(5);
        assertEquals(300, state(net, Items.DIAMOND_PICKAXE)[0]);

        bus.setFilter(new ItemStack(Items.DIAMOND_PICKAXE));
        TestServer.tick(20);
        assertEquals(0, state(net, Items.DIAMOND_PICKAXE)[0], "T5 mends 512 points a second");
        assertEquals(1, state(net, Items.DIAMOND_PICKAXE)[1]);
    }
}
