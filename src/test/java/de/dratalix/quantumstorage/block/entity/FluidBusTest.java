package de.dratalix.quantumstorage.block.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.api.storage.FluidKey;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.network.StorageNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.Test;

/** Fluid import and export buses between outside tanks and the network's tank. */
class FluidBusTest {
    private static final ServerLevel LEVEL = TestServer.level();

    private static TankBlockEntity tank(BlockPos pos) {
        LEVEL.setBlock(pos, ModBlocks.QUANTUM_TANK_T5.get().defaultBlockState(), 3);
        return (TankBlockEntity) LEVEL.getBlockEntity(pos);
    }

    /** Job 16: the import bus drains a tank into the network; the export bus fills a tank only with a bucket filter. */
    @Test
    void importDrainsAndExportFillsByBucketFilter() {
        BlockPos ctrl = TestServer.area();
        StorageNetwork net = BusJobsTest.network(ctrl);
        TankBlockEntity store = tank(ctrl.north());
        BusBlockEntity in = BusJobsTest.bus(ctrl.east(), ModBlocks.FLUID_IMPORT_BUS_T5.get(), Direction.EAST);
        TankBlockEntity source = tank(ctrl.east(2));
        BusBlockEntity out = BusJobsTest.bus(ctrl.west(), ModBlocks.FLUID_EXPORT_BUS_T5.get(), Direction.WEST);
        TankBlockEntity sink = tank(ctrl.west(2));
        TestServer.tick(1);
        FluidKey water = FluidKey.fromStack(new FluidStack(Fluids.WATER, 1));

        source.getFluidTank().fill(new FluidStack(Fluids.WATER, 4000), IFluidHandler.FluidAction.EXECUTE);
        TestServer.tick(20);
        assertTrue(source.getFluidTank().isEmpty());
        assertEquals(4000, store.getFluidTank().getFluidAmount());
        assertEquals(4000, net.getFluidAmount(water), "counted once");
        assertTrue(sink.getFluidTank().isEmpty(), "without a bucket in the filter the export bus pushes nothing");

        out.setFilterSlot(0, new ItemStack(Items.WATER_BUCKET), 0);
        TestServer.tick(20);
        assertEquals(4000, sink.getFluidTank().getFluidAmount());
        assertTrue(store.getFluidTank().isEmpty());
        assertTrue(out.filterAt(0).is(Items.WATER_BUCKET), "the filter bucket stays");

        // The outside tanks touch the buses and so join the network too; the export bus is stopped
        // so that only the import bus could move the water.
        out.clearFilters();
        in.setFilterSlot(0, new ItemStack(Items.LAVA_BUCKET), 0);
        source.getFluidTank().fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE);
        TestServer.tick(20);
        assertEquals(1000, source.getFluidTank().getFluidAmount(), "a lava filter leaves water standing");
    }
}
