/*
 * Checks both plane buses on the shared test server. A suction plane east of a controller pulls
 * dropped item entities from the cell in front of it into the network. A formation plane west of
 * it takes items from the network and either sets a block or throws a stack into the cell in front
 * of it. Each test builds its network with BusJobsTest helpers, spawns or inserts items, and
 * advances the world with TestServer.tick. It then checks network counts, entity liveness and
 * block states, so the order of filter changes within a test matters.
 */
package de.dratalix.quantumstorage.block.entity;

import static de.dratalix.quantumstorage.block.entity.BusJobsTest.key;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.network.StorageNetwork;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Suction plane (drops in front into the network) and formation plane (network items out into the world). */
class PlaneTest {
    /**
     * Every test uses this one level, and places its blocks relative to the position
     * TestServer.area() hands it.
     */
    private static final ServerLevel LEVEL = TestServer.level();

    private static ItemEntity drop(BlockPos pos, Item item, int count) {
        // The +0.5 on each axis puts the entity at the centre of the block cell, so it lies inside
        // the space the plane watches; for example, pos (10, 64, -3) gives (10.5, 64.5, -2.5).
        ItemEntity e = new ItemEntity(LEVEL, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, new ItemStack(item, count));
        LEVEL.addFreshEntity(e);
        return e;
    }

    /** Job 17: the suction plane takes drops in front of it (its filter's sort only); the formation plane sets blocks from the network. */
    @Test
    void suctionTakesDropsFormationSetsBlocks() {
        BlockPos ctrl = TestServer.area();
        StorageNetwork net = BusJobsTest.network(ctrl);
        BusBlockEntity suction = BusJobsTest.bus(ctrl.east(), ModBlocks.SUCTION_PLANE_T5.get(), Direction.EAST);
        BusBlockEntity formation = BusJobsTest.bus(ctrl.west(), ModBlocks.FORMATION_PLANE_T5.get(), Direction.WEST);
        // The suction plane sits at ctrl.east() facing EAST, so ctrl.east(2) is the cell directly
        // in front of it.
        ItemEntity stone = drop(ctrl.east(2), Items.STONE, 32);
        TestServer.tick(5);
        // With no filter set yet, all 32 stone must arrive within the five ticks.
        assertEquals(32, net.getAmount(key(Items.STONE)));
        assertFalse(stone.isAlive());

        // The filter is set only after the unfiltered pickup has been checked, so both cases are
        // covered in sequence.
        suction.setFilter(new ItemStack(Items.STONE));
        ItemEntity dirt = drop(ctrl.east(2), Items.DIRT, 8);
        TestServer.tick(5);
        assertTrue(dirt.isAlive(), "the filter leaves dirt lying");
        assertEquals(0, net.getAmount(key(Items.DIRT)));

        // The formation plane sits at ctrl.west() facing WEST, so this is its front cell; the
        // network still holds the 32 stone from above.
        BlockPos spot = ctrl.west(2);
        TestServer.tick(5);
        assertTrue(LEVEL.getBlockState(spot).isAir(), "without a filter the formation plane does nothing");
        formation.setFilter(new ItemStack(Items.STONE));
        TestServer.tick(5);
        assertTrue(LEVEL.getBlockState(spot).is(Blocks.STONE));
        // Of 32 stored, one is placed (32 - 1 = 31); the stone block now fills the spot, so
        // nothing more is placed.
        assertEquals(31, net.getAmount(key(Items.STONE)), "one block per free spot");
    }

    /** Job 17: items that are no blocks are thrown one stack at a time, the next only once the spot is clear. */
    @Test
    void formationThrowsOneStackAtATime() {
        BlockPos ctrl = TestServer.area();
        StorageNetwork net = BusJobsTest.network(ctrl);
        BusBlockEntity formation = BusJobsTest.bus(ctrl.west(), ModBlocks.FORMATION_PLANE_T5.get(), Direction.WEST);
        // 128 ingots are exactly two stacks of 64, which lets the test see one thrown stack and
        // then the second.
        net.insert(new ItemStack(Items.IRON_INGOT, 128));
        formation.setFilter(new ItemStack(Items.IRON_INGOT));
        AABB spot = new AABB(ctrl.west(2));
        // Twenty ticks are enough for several attempts, yet only one entity may appear while the
        // first stack still lies in the spot.
        TestServer.tick(20);
        List<ItemEntity> thrown = LEVEL.getEntitiesOfClass(ItemEntity.class, spot);
        assertEquals(1, thrown.size());
        assertEquals(64, thrown.get(0).getItem().getCount());
        assertEquals(64, net.getAmount(key(Items.IRON_INGOT)));

        // Removing the entity frees the spot, so within two ticks the remaining 64 are thrown and
        // the network empties.
        thrown.get(0).discard();
        TestServer.tick(2);
        assertEquals(1, LEVEL.getEntitiesOfClass(ItemEntity.class, spot).size(), "a cleared spot gets the next stack");
        assertEquals(0, net.getAmount(key(Items.IRON_INGOT)));
    }
}
