/*
 * Checks that each energy producer fills a T5 controller it touches: a tier-3 solar panel by day,
 * a tier-3 burner with coal, and a bank of three tier-1 batteries, with output compared against
 * TierStats. Blocks go in through put, which places them on the shared overworld test level and
 * casts the block entity, and fe reads a controller's stored FE. The tests set day time and
 * weather on that shared level before ticking, so the results depend on that order. The second
 * test puts clear weather back in a finally block.
 */
package de.dratalix.quantumstorage.block.entity;

import static org.junit.jupiter.api.Assertions.*;

import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.init.ModBlocks;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Job 9: solar panel, burner and battery bank feeding a controller. */
class EnergyBlocksTest {

    /** Places the block and returns its block entity. */
    @SuppressWarnings("unchecked")
    private static <T> T put(BlockPos pos, Supplier<? extends Block> block) {
        // Flag 3 makes the placement notify neighbours and send the change to clients, as a normal
        // placement does.
        TestServer.level().setBlock(pos, block.get().defaultBlockState(), 3);
        // The cast is unchecked: with erasure, a wrong target type fails with ClassCastException
        // at the caller's assignment, not here.
        return (T) TestServer.level().getBlockEntity(pos);
    }

    private static int fe(ControllerBlockEntity controller) {
        return controller.getEnergyStorage().getEnergyStored();
    }

    /** Job 9: a sunlit panel, a burner with coal and a charged battery bank all deliver their FE to the controller. */
    @Test
    void panelBurnerAndBankCharge() {
        BlockPos base = TestServer.area();
        // 6000 is midday in the vanilla day cycle, when the panel should give its full output.
        TestServer.level().setDayTime(6000);
        // Clear sky for 12000 ticks, with no rain or thunder.
        TestServer.level().setWeatherParameters(12000, 0, false, false);
        ControllerBlockEntity sunFed = put(base, ModBlocks.CONTROLLER_T5);
        put(base.above(), ModBlocks.SOLAR_PANEL_T3);
        ControllerBlockEntity coalFed = put(base.south(3), ModBlocks.CONTROLLER_T5);
        BurnerBlockEntity burner = put(base.south(3).east(), ModBlocks.BURNER_T3);
        burner.getFuelContainer().setItem(0, new ItemStack(Items.COAL, 2));
        TestServer.tick(20);
        // Full solar output on every one of the 20 ticks, so a panel giving 10 FE a tick would
        // leave 200 FE.
        assertEquals(20 * TierStats.solarOutput(3), fe(sunFed));
        assertEquals(19 * TierStats.burnerOutput(3), fe(coalFed), "the first tick lights the coal");
        // One of the two coal is used up and its burn outlasts the remaining ticks, so the second
        // stays in the slot.
        assertEquals(1, burner.getFuelContainer().getItem(0).getCount());

        ControllerBlockEntity bankFed = put(base.south(6), ModBlocks.CONTROLLER_T5);
        BatteryBlockEntity[] cells = new BatteryBlockEntity[3];
        // The cells sit one to three blocks east in a row, and only cells[0] touches the
        // controller, so energy from cells[2] has to pass along the bank.
        for (int i = 0; i < 3; i++) cells[i] = put(base.south(6).east(i + 1), ModBlocks.BATTERY_T1);
        assertEquals(3, cells[2].bankInfo()[0], "three touching batteries are one bank");
        int charge = cells[2].getEnergyStorage().getMaxEnergyStored();
        // Only the far cell is filled, to its own maximum.
        cells[2].getEnergyStorage().setStored(charge);
        TestServer.tick(300);
        int left = 0;
        for (BatteryBlockEntity cell : cells) left += cell.getEnergyStorage().getEnergyStored();
        assertTrue(fe(bankFed) > 0, "the bank feeds the controller");
        // Controller FE plus what is left in the three cells must equal the one charge, e.g. 1000
        // FE split as 600 delivered and 400 left.
        assertEquals(charge, fe(bankFed) + left, "no FE lost or made in the bank");
    }

    /** Job 9: no sun at night or under a roof, less in rain; a burner burns nothing that is not fuel. */
    @Test
    void nightRoofRainAndNoFuel() {
        var level = TestServer.level();
        BlockPos base = TestServer.area();
        ControllerBlockEntity fed = put(base, ModBlocks.CONTROLLER_T5);
        SolarPanelBlockEntity panel = put(base.above(), ModBlocks.SOLAR_PANEL_T3);
        int peak = TierStats.solarOutput(3);
        try {
            level.setWeatherParameters(12000, 0, false, false);
            // 18000 is midnight.
            level.setDayTime(18000);
            TestServer.tick(20);
            assertEquals(0, fe(fed), "night");
            level.setDayTime(6000);
            // Rain for 6000 ticks, no thunder.
            level.setWeatherParameters(0, 6000, true, false);
            // currentOutput is read directly, without ticking. Rain gives 40 percent of peak,
            // rounded, so a peak of 30 would give 12.
            assertEquals(Math.round(peak * 0.4f), panel.currentOutput(level, base.above()), "rain");
            level.setWeatherParameters(12000, 0, false, false);
            assertEquals(peak, panel.currentOutput(level, base.above()));
            // The stone is three blocks above the panel, with two air blocks between them, and it
            // still counts as a roof.
            put(base.above(4), () -> Blocks.STONE);
            assertEquals(0, panel.currentOutput(level, base.above()), "roof");
        } finally {
            // Clear weather is restored even if an assertion fails, because the level is shared
            // with other tests.
            level.setWeatherParameters(12000, 0, false, false);
        }

        ControllerBlockEntity unfed = put(base.south(3), ModBlocks.CONTROLLER_T5);
        BurnerBlockEntity burner = put(base.south(3).east(), ModBlocks.BURNER_T3);
        // Stone is not fuel, so all four should stay and nothing should reach the controller.
        burner.getFuelContainer().setItem(0, new ItemStack(Items.STONE, 4));
        TestServer.tick(20);
        assertFalse(burner.isBurning());
        assertEquals(4, burner.getFuelContainer().getItem(0).getCount());
        assertEquals(0, fe(unfed));
    }

    /** Job 9: the nether has no sky light, so a panel there gives nothing under an open sky at noon. */
    @Test
    void noSunInTheNether() {
        ServerLevel nether = TestServer.get().getLevel(Level.NETHER);
        BlockPos pos = TestServer.area();
        // Midday in the nether, so that a zero comes from the missing sky light and not from
        // night.
        nether.setDayTime(6000);
        // The blocks are set on the nether level directly, because put only works on the overworld
        // test level.
        nether.setBlock(pos, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 3);
        nether.setBlock(pos.above(), ModBlocks.SOLAR_PANEL_T3.get().defaultBlockState(), 3);
        TestServer.tick(20);
        assertEquals(0, fe((ControllerBlockEntity) nether.getBlockEntity(pos)));
    }
}
