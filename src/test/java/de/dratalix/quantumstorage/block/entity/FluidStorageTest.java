/*
 * Exercises fluid storage in a network. rig builds a powered T5 controller with a T1 tank to the
 * west and a T1 drive rack to the east, and returns its network. use right-clicks a block with an
 * item as the test player, and level reads a tank's fill-level block state. The tests move fluid
 * through the network and by bucket, then compare network totals, card use and tank contents. They
 * also check refusals for a second fluid, for overflow and for a controller with no energy.
 */
package de.dratalix.quantumstorage.block.entity;

import static org.junit.jupiter.api.Assertions.*;

import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.api.storage.FluidKey;
import de.dratalix.quantumstorage.block.TankBlock;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModItems;
import de.dratalix.quantumstorage.network.NetworkManager;
import de.dratalix.quantumstorage.network.StorageNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import org.junit.jupiter.api.Test;

/** Job 7: fluid cards, tanks in the network, buckets by hand. */
class FluidStorageTest {

    /**
     * Sort key for water; amounts are passed separately, so the 1 mB in this stack only serves to
     * build the key.
     */
    private static final FluidKey WATER = FluidKey.fromStack(new FluidStack(Fluids.WATER, 1));

    /** Places a powered T5 controller with a T1 tank west and a T1 rack east; returns the network. */
    private static StorageNetwork rig(BlockPos ctrl) {
        var level = TestServer.level();
        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 3);
        level.setBlock(ctrl.west(), ModBlocks.QUANTUM_TANK_T1.get().defaultBlockState(), 3);
        level.setBlock(ctrl.east(), ModBlocks.DRIVE_RACK_T1.get().defaultBlockState(), 3);
        ((ControllerBlockEntity) level.getBlockEntity(ctrl)).getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        TestServer.tick(1);
        return NetworkManager.networkAt(level, ctrl);
    }

    /** Right-clicks the block with the item and returns what is in the hand afterwards. */
    private static Item use(BlockPos pos, ItemStack stack) {
        // Clicks the top face; afterwards the player's main hand holds what the click left behind,
        // e.g. an empty bucket after pouring.
        TestServer.useOn(TestServer.player(), pos, Direction.UP, stack);
        // Only the item type is returned, not the count.
        return TestServer.player().getMainHandItem().getItem();
    }

    private static int level(BlockPos tank) {
        // LEVEL steps with the fill, as the tests check: empty shows 0, 1000 mB in a T1 tank shows
        // 1, and a full T1 tank shows 4.
        return TestServer.level().getBlockState(tank).getValue(TankBlock.LEVEL);
    }

    /** Job 7: a fluid card and a tank add their room to the network; a bucket pours into a tank and scoops back out. */
    @Test
    void fluidCardTankAndBucket() {
        BlockPos ctrl = TestServer.area();
        StorageNetwork net = rig(ctrl);
        // The fluid card goes into the rack by right-click, the way a player would insert it.
        use(ctrl.east(), new ItemStack(ModItems.FLUID_CARD_1K.get()));
        DriveRackBlockEntity rack = (DriveRackBlockEntity) TestServer.level().getBlockEntity(ctrl.east());
        TankBlockEntity tank = (TankBlockEntity) TestServer.level().getBlockEntity(ctrl.west());
        // Capacity adds the 1k fluid card's 16000 mB to the tank's own room.
        assertEquals(16_000 + TierStats.tankCapacity(1), net.getFluidCapacity());
        assertEquals(5_000, net.insertFluid(new FluidStack(Fluids.WATER, 5_000), FluidAction.EXECUTE));
        assertEquals(5_000, rack.getFluidUsedMb(), "the card fills before the tank");

        // Pouring returns an empty bucket and puts 1000 mB into the tank.
        assertSame(Items.BUCKET, use(ctrl.west(), new ItemStack(Items.WATER_BUCKET)));
        assertEquals(1_000, tank.getFluidTank().getFluidAmount());
        assertEquals(1, level(ctrl.west()));
        // 5000 on the card plus 1000 in the tank.
        assertEquals(6_000, net.getFluidAmount(WATER));
        // Scooping takes the tank's 1000 mB back out, leaving 5000 on the card.
        assertSame(Items.WATER_BUCKET, use(ctrl.west(), new ItemStack(Items.BUCKET)));
        assertEquals(0, tank.getFluidTank().getFluidAmount());
        assertEquals(0, level(ctrl.west()));
        assertEquals(2_000, net.extractFluid(WATER, 2_000, FluidAction.EXECUTE).getAmount());
        // 5000 minus the 2000 extracted.
        assertEquals(3_000, net.getFluidAmount(WATER));
    }

    /** Job 7: no second fluid into a filled tank, no more than the room, nothing while the network is offline. */
    @Test
    void mixingOverflowAndOfflineRefused() {
        BlockPos ctrl = TestServer.area();
        BlockPos tankPos = ctrl.west();
        StorageNetwork net = rig(ctrl);
        TankBlockEntity tank = (TankBlockEntity) TestServer.level().getBlockEntity(tankPos);
        use(tankPos, new ItemStack(Items.WATER_BUCKET));
        // The tank already holds water, so lava is refused and stays in the hand.
        assertSame(Items.LAVA_BUCKET, use(tankPos, new ItemStack(Items.LAVA_BUCKET)), "lava stays in the bucket");
        assertEquals(1_000, tank.getFluidTank().getFluidAmount());
        // This rig has no fluid card, so the water tank is the only place for fluid.
        assertEquals(0, net.insertFluid(new FluidStack(Fluids.LAVA, 500), FluidAction.EXECUTE), "the only tank holds water");

        int room = TierStats.tankCapacity(1) - 1_000;
        // Only the room is taken. If the tank held 8000 mB, there would be 7000 room: of 10000
        // offered, 7000 go in and 3000 are refused.
        assertEquals(room, net.insertFluid(new FluidStack(Fluids.WATER, room + 3_000), FluidAction.EXECUTE));
        assertEquals(4, level(tankPos));

        ((ControllerBlockEntity) TestServer.level().getBlockEntity(ctrl)).getEnergyStorage().setStored(0);
        // A tick after emptying the controller lets the network go offline before the checks.
        TestServer.tick(1);
        assertEquals(0, net.extractFluid(WATER, 100, FluidAction.EXECUTE).getAmount(), "offline: nothing out");
        // Draining the tank directly frees room, so the refused insert below comes from the
        // offline network and not from a full tank.
        tank.getFluidTank().drain(1_000, FluidAction.EXECUTE);
        assertEquals(0, net.insertFluid(new FluidStack(Fluids.WATER, 100), FluidAction.EXECUTE), "offline: nothing in");
    }
}
