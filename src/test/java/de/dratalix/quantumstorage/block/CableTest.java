/*
 * Builds small rigs in the test level and checks cable strands. One cable block can carry an item
 * strand, a power strand and a fluid strand at once, each strand serves its own capability, and
 * breaking the block drops one cable item per strand. The second test sends energy and fluid along
 * three cables whose middle block lacks the needed strand and shows that nothing crosses. It then
 * adds the strand with a click and checks that the flow arrives with the totals conserved.
 */
package de.dratalix.quantumstorage.block;

import static org.junit.jupiter.api.Assertions.*;

import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.api.storage.StorageKey;
import de.dratalix.quantumstorage.block.entity.BurnerBlockEntity;
import de.dratalix.quantumstorage.block.entity.CableBlockEntity;
import de.dratalix.quantumstorage.block.entity.ControllerBlockEntity;
import de.dratalix.quantumstorage.block.entity.DriveRackBlockEntity;
import de.dratalix.quantumstorage.block.entity.TankBlockEntity;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModItems;
import de.dratalix.quantumstorage.network.NetworkManager;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import org.junit.jupiter.api.Test;

/** Job 8: cables with item, power and fluid strands. */
class CableTest {

    /** Places the state and returns its block entity. */
    @SuppressWarnings("unchecked")
    private static <T> T put(BlockPos pos, BlockState state) {
        // The unchecked cast lets each caller assign the block entity to the type it expects; a
        // wrong type only fails at that assignment.
        TestServer.level().setBlock(pos, state, 3);
        return (T) TestServer.level().getBlockEntity(pos);
    }

    /**
     * A tier of 0 leaves out that strand, as the tests use cable(true, 0, 0) for an item-only
     * cable.
     */
    private static BlockState cable(boolean items, int energyTier, int fluidTier) {
        return ModBlocks.QUANTUM_CABLE.get().defaultBlockState().setValue(CableBlock.ITEMS, items)
                .setValue(CableBlock.ENERGY_TIER, energyTier).setValue(CableBlock.FLUID_TIER, fluidTier);
    }

    /**
     * The joined player right-clicks the top face with a fresh stack of the given cable item, so
     * the cable lands on or joins the block at pos.
     */
    private static void click(BlockPos pos, Item cableItem) {
        TestServer.useOn(TestServer.player(), pos, Direction.UP, new ItemStack(cableItem));
    }

    private static CableBlockEntity at(BlockPos pos) {
        return (CableBlockEntity) TestServer.level().getBlockEntity(pos);
    }

    /** Job 8: cable items clicked onto a cable add strands that each serve; breaking drops one cable per strand. */
    @Test
    void strandsInOneBlockServeAndDropApart() {
        ServerLevel level = TestServer.level();
        BlockPos ground = TestServer.area();
        BlockPos pos = ground.above();
        // The stone floor gives the first cable click a face to place onto, which puts the cable
        // at pos directly above.
        level.setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
        DriveRackBlockEntity rack = put(pos.east().above(), ModBlocks.DRIVE_RACK_T1.get().defaultBlockState());
        rack.insertCard(new ItemStack(ModItems.CARD_1K.get()));
        // The controller sits beside pos and the rack on top of the controller, so the cable at
        // pos joins a network that has a 1K card to store into.
        ControllerBlockEntity controller = put(pos.east(), ModBlocks.CONTROLLER_T5.get().defaultBlockState());
        controller.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);

        click(ground, ModItems.QUANTUM_CABLE.get());
        click(pos, ModItems.POWER_CABLE_T2.get());
        click(pos, ModItems.FLUID_CABLE_T3.get());
        assertEquals(3, CableBlock.channelCount(level.getBlockState(pos)));
        assertTrue(level.getBlockState(pos.above()).isAir(), "strands join the clicked cable");
        // The block already has a T2 power strand, so this click places a new cable above; that
        // cable is then removed so it cannot join the checks below.
        click(pos, ModItems.POWER_CABLE_T2.get());
        assertInstanceOf(CableBlock.class, level.getBlockState(pos.above()).getBlock(), "a strand it has goes beside it");
        level.setBlock(pos.above(), Blocks.AIR.defaultBlockState(), 3);

        // A simulated receive of Integer.MAX_VALUE is capped, so the answer is the T2 cable
        // throughput; likewise the simulated fill of 1,000,000 mB is capped at the T3 fluid
        // buffer.
        assertEquals(TierStats.cableThroughput(2),
                level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, null).receiveEnergy(Integer.MAX_VALUE, true));
        assertEquals(TierStats.fluidBuffer(3), level.getCapability(Capabilities.FluidHandler.BLOCK, pos, null)
                .fill(new FluidStack(Fluids.WATER, 1_000_000), FluidAction.SIMULATE));
        TestServer.tick(1);
        assertEquals(ItemStack.EMPTY, level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP)
                .insertItem(0, new ItemStack(Items.STONE, 32), false), "a hopper's insert goes into the network");
        // The 32 stone count in the network, so the item strand passed them on rather than holding
        // them in the cable.
        assertEquals(32, NetworkManager.networkAt(level, pos).getAmount(StorageKey.fromStack(new ItemStack(Items.STONE))));

        level.destroyBlock(pos, true);
        // Drops are searched one block around pos and their item paths are sorted, so the check
        // does not depend on the order in which the entities spawned.
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1));
        assertEquals(List.of("fluid_cable_t3", "power_cable_t2", "quantum_cable"), drops.stream()
                .map(e -> BuiltInRegistries.ITEM.getKey(e.getItem().getItem()).getPath()).sorted().toList());
        // The drops are discarded so they do not linger in the shared level.
        drops.forEach(ItemEntity::discard);
    }

    /** Job 8: power and fluid cross a line only through cables that carry that strand, without loss. */
    @Test
    void energyAndFluidNeedTheirStrand() {
        TestServer.get();
        BlockPos base = TestServer.area();
        // The wire runs east from the burner at base to the controller at base.east(4), with the
        // three cables in between.
        BlockPos[] wire = {base.east(1), base.east(2), base.east(3)};
        BurnerBlockEntity burner = put(base, ModBlocks.BURNER_T3.get().defaultBlockState());
        put(wire[0], cable(false, 1, 0));
        // The middle cable carries only items, which makes the gap in the power line.
        put(wire[1], cable(true, 0, 0));
        put(wire[2], cable(false, 1, 0));
        ControllerBlockEntity controller = put(base.east(4), ModBlocks.CONTROLLER_T5.get().defaultBlockState());
        burner.getFuelContainer().setItem(0, new ItemStack(Items.COAL));
        // After 40 ticks with coal burning, the controller must still be empty because the middle
        // cable has no power strand.
        TestServer.tick(40);
        assertEquals(0, controller.getEnergyStorage().getEnergyStored(), "an item-only cable blocks power");
        // Clicking a T1 power cable onto the item-only block adds the missing strand in place.
        click(wire[1], ModItems.POWER_CABLE_T1.get());
        TestServer.tick(160);
        int arrived = controller.getEnergyStorage().getEnergyStored();
        int inWire = 0;
        for (BlockPos pos : wire) inWire += at(pos).getEnergyStorage().getEnergyStored();
        assertTrue(arrived > 0, "power flows once the gap has the strand");
        // Energy in the controller, in all three cables and still in the burner must add up to 199
        // times burnerOutput(3). Any loss or duplication along the wire would break this sum.
        assertEquals(199 * TierStats.burnerOutput(3), arrived + inWire + burner.getEnergyStorage().getEnergyStored(),
                "no FE lost or made");

        // The fluid line is three blocks south, so it shares no cable with the power line.
        BlockPos source = base.south(3);
        BlockPos[] pipe = {source.east(1), source.east(2), source.east(3)};
        TankBlockEntity from = put(source, ModBlocks.QUANTUM_TANK_T1.get().defaultBlockState());
        put(pipe[0], cable(false, 0, 1));
        // The middle pipe block carries only power, which makes the gap in the fluid line.
        put(pipe[1], cable(false, 1, 0));
        put(pipe[2], cable(false, 0, 1));
        TankBlockEntity to = put(source.east(4), ModBlocks.QUANTUM_TANK_T1.get().defaultBlockState());
        from.getFluidTank().fill(new FluidStack(Fluids.WATER, 4_000), FluidAction.EXECUTE);
        TestServer.tick(100);
        assertEquals(0, to.getFluidTank().getFluidAmount(), "a power-only cable blocks fluid");
        click(pipe[1], ModItems.FLUID_CABLE_T1.get());
        TestServer.tick(300);
        int inPipe = 0;
        for (BlockPos pos : pipe) inPipe += at(pos).getFluidTank().getFluidAmount();
        assertTrue(to.getFluidTank().getFluidAmount() > 0, "fluid flows once the gap has the strand");
        // The 4,000 mB put into the source tank must all be found in the source, the three pipe
        // blocks or the target tank.
        assertEquals(4_000, from.getFluidTank().getFluidAmount() + inPipe + to.getFluidTank().getFluidAmount(),
                "no mB lost or made");
    }
}
