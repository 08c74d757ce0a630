/*
 * Puts a storage monitor beside a network controller and drives it through a player's right-click.
 * The item in hand picks which kind of item is watched, and the count refreshes as the world
 * ticks. An empty hand clears the choice, after which getAmount reports the OFFLINE value. Each
 * count check comes after 20 ticks, so the monitor has time to refresh after the network changes.
 */
package de.dratalix.quantumstorage.block.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.api.storage.StorageKey;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.network.StorageNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Storage monitor: the watched sort is chosen by right-click, and it shows the network's count. */
class StorageMonitorTest {
    private static final ServerLevel LEVEL = TestServer.level();

    /** Job 23: right-click with an item watches its sort (the hand keeps it), the count follows the network, an empty hand clears. */
    @Test
    void rightClickWatchesAndCounts() {
        BlockPos ctrl = TestServer.area();
        StorageNetwork net = BusJobsTest.network(ctrl);
        // The monitor is placed directly east of the controller and joins its network that way.
        BlockPos pos = ctrl.east();
        LEVEL.setBlock(pos, ModBlocks.STORAGE_MONITOR.get().defaultBlockState(), 3);
        StorageMonitorBlockEntity monitor = (StorageMonitorBlockEntity) LEVEL.getBlockEntity(pos);
        ServerPlayer player = TestServer.player();
        player.setShiftKeyDown(false);

        ItemStack hand = new ItemStack(Items.COBBLESTONE, 5);
        TestServer.useOn(player, pos, Direction.EAST, hand);
        // The five in hand stay, which shows that choosing a kind of item uses nothing up.
        assertEquals(5, hand.getCount());
        assertTrue(monitor.getWatchedStack().is(Items.COBBLESTONE));
        net.insert(new ItemStack(Items.COBBLESTONE, 64));
        net.insert(new ItemStack(Items.COBBLESTONE, 9));
        // Twenty ticks give the monitor time to refresh its cached count.
        TestServer.tick(20);
        // Two inserts, 64 + 9, give 73.
        assertEquals(73, monitor.getAmount());
        net.extract(StorageKey.fromStack(new ItemStack(Items.COBBLESTONE)), 50);
        TestServer.tick(20);
        // Taking 50 of 73 leaves 23.
        assertEquals(23, monitor.getAmount());

        TestServer.useOn(player, pos, Direction.EAST, ItemStack.EMPTY);
        assertFalse(monitor.hasWatched());
        // With nothing watched, the amount falls back to the OFFLINE constant rather than a count.
        assertEquals(StorageMonitorBlockEntity.OFFLINE, monitor.getAmount());
    }
}
