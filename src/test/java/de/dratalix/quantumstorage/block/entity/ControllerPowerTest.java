/*
 * Checks how a T1 controller takes in energy, spends it on connected devices and decides whether
 * the network is online, out of power or overloaded. rig() places a controller with a carded rack
 * on top, and refused() tries to insert stone through the network found at the controller and
 * reports how much came back. Tests read the controller's status and stored energy after a given
 * number of ticks and compare the drain with the per-tier numbers from TierStats.
 */
package de.dratalix.quantumstorage.block.entity;

import static org.junit.jupiter.api.Assertions.*;

import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModItems;
import de.dratalix.quantumstorage.network.NetworkManager;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import org.junit.jupiter.api.Test;

/** Job 5: controller power, idle drain per device, device limit. */
class ControllerPowerTest {

    /**
     * Taking a Supplier lets registry blocks and a plain lambda for air, used to remove a block,
     * share one helper.
     */
    private static void place(BlockPos pos, Supplier<? extends Block> block) {
        TestServer.level().setBlock(pos, block.get().defaultBlockState(), 3);
    }

    /** Places a T1 controller with a carded T1 rack on top. */
    private static ControllerBlockEntity rig(BlockPos ctrl) {
        place(ctrl, ModBlocks.CONTROLLER_T1);
        place(ctrl.above(), ModBlocks.DRIVE_RACK_T1);
        ((DriveRackBlockEntity) TestServer.level().getBlockEntity(ctrl.above())).insertCard(new ItemStack(ModItems.CARD_1K.get()));
        return (ControllerBlockEntity) TestServer.level().getBlockEntity(ctrl);
    }

    private static int stored(ControllerBlockEntity c) {
        return c.getEnergyStorage().getEnergyStored();
    }

    /**
     * Returns the size of the leftover stack, so 0 means every item was accepted and count means
     * all were refused.
     */
    private static int refused(BlockPos ctrl, int count) {
        return NetworkManager.networkAt(TestServer.level(), ctrl).insert(new ItemStack(Items.STONE, count)).getCount();
    }

    /** Job 5: FE through the energy capability brings the network online; each device costs its share every tick. */
    @Test
    void energyInBringsOnlineAndDevicesDrain() {
        BlockPos ctrl = TestServer.area();
        ControllerBlockEntity controller = rig(ctrl);
        // Energy enters through the capability on the controller's top face, as a cable or
        // generator would supply it.
        IEnergyStorage cap = TestServer.level().getCapability(Capabilities.EnergyStorage.BLOCK, ctrl, Direction.UP);
        // One call accepts at most the tier's transfer rate even when asked for Integer.MAX_VALUE.
        assertEquals(TierStats.energyTransferRate(1), cap.receiveEnergy(Integer.MAX_VALUE, false), "capped per call");
        // Repeats capped calls until the store is full and a call accepts nothing.
        while (cap.receiveEnergy(Integer.MAX_VALUE, false) > 0) { }
        assertEquals(TierStats.energyCapacity(1), stored(controller));
        // The status is set on a tick, so one tick is needed before it reads ONLINE.
        TestServer.tick(1);
        assertEquals(ControllerBlockEntity.Status.ONLINE, controller.getStatus());
        assertEquals(0, refused(ctrl, 10));

        int perDevice = TierStats.energyPerDeviceMilli(1);
        int before = stored(controller);
        TestServer.tick(100);
        // Drain is counted in milli-FE per tick: idle cost plus each device's share, times 100
        // ticks, divided by 1000, which is the same as dividing the per-tick sum by 10.
        assertEquals((TierStats.idleMilli() + perDevice) / 10, before - stored(controller), "one device, 100 ticks");
        // The terminal joins as a second device next to the rack.
        place(ctrl.east(), ModBlocks.ACCESS_TERMINAL_T1);
        before = stored(controller);
        TestServer.tick(100);
        assertEquals((TierStats.idleMilli() + 2 * perDevice) / 10, before - stored(controller), "two devices, 100 ticks");
    }

    /** Job 5: cables alone cost nothing; without energy or over the device limit the network is offline and refuses items. */
    @Test
    void noPowerAndOverloadRefuse() {
        BlockPos base = TestServer.area();
        place(base, ModBlocks.CONTROLLER_T1);
        // A row of five cables with no devices is used to show the idle case.
        for (int x = 1; x <= 5; x++) place(base.east(x), ModBlocks.QUANTUM_CABLE);
        ControllerBlockEntity bare = (ControllerBlockEntity) TestServer.level().getBlockEntity(base);
        // setStored skips the per-call transfer cap and sets the amount directly.
        bare.getEnergyStorage().setStored(1000);
        TestServer.tick(50);
        assertEquals(1000, stored(bare), "no devices, no drain");
        assertTrue(bare.isOnline());

        // Placed four blocks south so it forms its own network, and it never gets energy.
        ControllerBlockEntity empty = rig(base.south(4));
        TestServer.tick(1);
        assertEquals(ControllerBlockEntity.Status.NO_POWER, empty.getStatus());
        assertEquals(7, refused(base.south(4), 7));

        BlockPos ctrl = base.south(8);
        ControllerBlockEntity busy = rig(ctrl);
        int limit = TierStats.maxDevices(1);
        // The rig's rack plus limit more racks gives one device over the limit.
        for (int x = 1; x <= limit; x++) place(ctrl.east(x), ModBlocks.DRIVE_RACK_T1);
        busy.getEnergyStorage().setStored(4000);
        TestServer.tick(5);
        assertEquals(ControllerBlockEntity.Status.OVERLOADED, busy.getStatus());
        assertEquals(4000, stored(busy), "an overloaded network draws nothing");
        assertEquals(3, refused(ctrl, 3));

        // Removing the farthest rack leaves exactly the limit, which is allowed.
        place(ctrl.east(limit), () -> Blocks.AIR);
        TestServer.tick(1);
        assertEquals(ControllerBlockEntity.Status.ONLINE, busy.getStatus(), "back at the limit");
        assertEquals(0, refused(ctrl, 3));
    }
}
