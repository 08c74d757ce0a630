/*
 * Registers every block of the mod in the tq_storage namespace through one NeoForge
 * DeferredRegister. Each public field is a DeferredBlock holder, and its block is built only when
 * the registry fires, not when this class loads. Most machine families come in five tiers: they
 * pass the tier number to their constructor and gain 0.5 hardness per tier, from 3.0 to 5.0.
 * Property builders layer on each other: machine() is the base, and smelter(), core() and burner()
 * add a light function to it, while stoneOre() and deepslateOre() serve the experience-dropping
 * ores. BLOCKS must stay above every register call, since static fields initialize in textual
 * order.
 */
package de.dratalix.quantumstorage.init;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Block registry with shared properties (hardness, correct tool for drops, metallic sound). */
public class ModBlocks {
    /**
     * The id strings below are joined to this namespace, so "quantum_cable" becomes
     * tq_storage:quantum_cable. Worlds save placed blocks by that id, so changing a string strands
     * blocks already placed under the old one. Nothing here reaches the game registry until BLOCKS
     * is registered on the mod event bus, and the lambdas passed to register run only then, which
     * is why every property builder is called inside them.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("tq_storage");

    /**
     * Returns a new Properties on every call. The builder is mutable, so handing one shared
     * instance to several blocks would let a lightLevel added by smelter(), core() or burner()
     * leak into blocks built without one. With one argument, strength sets destroy time and
     * explosion resistance to the same number, so a T3 machine at 4.0 also resists explosions at
     * 4.0.
     */
    private static net.minecraft.world.level.block.state.BlockBehaviour.Properties machine(float hardness) {
        // requiresCorrectToolForDrops makes a break by hand or with the wrong tool drop nothing;
        // which tool counts is settled by block tags rather than here. noOcclusion stops adjacent
        // block faces from being culled against these blocks. Models smaller than a full cube or
        // with see-through parts need this so that no gaps show around them.
        return net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL)
                .strength(hardness)
                .requiresCorrectToolForDrops()
                .noOcclusion()
                .sound(net.minecraft.world.level.block.SoundType.METAL);
    }

    /**
     * At 1.5 the cable is the softest block in this class and, unlike the tiered machines, gets no
     * tier argument.
     */
    public static final DeferredBlock<Block> QUANTUM_CABLE = BLOCKS.register("quantum_cable", () -> new de.dratalix.quantumstorage.block.CableBlock(machine(1.5f)));

    /**
     * The tiered families share one hardness rule: tier n gets 3.0 + 0.5 × (n − 1), so T1 is 3.0,
     * T3 is 4.0 and T5 is 5.0. The trailing constructor argument is that same n.
     */
    public static final DeferredBlock<Block> QUANTUM_TANK_T1 = BLOCKS.register("quantum_tank_t1", () -> new de.dratalix.quantumstorage.block.TankBlock(machine(3.0f), 1));
    public static final DeferredBlock<Block> QUANTUM_TANK_T2 = BLOCKS.register("quantum_tank_t2", () -> new de.dratalix.quantumstorage.block.TankBlock(machine(3.5f), 2));
    /**
     * For T3 the rule gives 3.0 + 0.5 × 2 = 4.0.
     */
    public static final DeferredBlock<Block> QUANTUM_TANK_T3 = BLOCKS.register("quantum_tank_t3", () -> new de.dratalix.quantumstorage.block.TankBlock(machine(4.0f), 3));
    public static final DeferredBlock<Block> QUANTUM_TANK_T4 = BLOCKS.register("quantum_tank_t4", () -> new de.dratalix.quantumstorage.block.TankBlock(machine(4.5f), 4));
    public static final DeferredBlock<Block> QUANTUM_TANK_T5 = BLOCKS.register("quantum_tank_t5", () -> new de.dratalix.quantumstorage.block.TankBlock(machine(5.0f), 5));

    // — stationary quantum machines —

    /** emits light 13 while lit */
    private static net.minecraft.world.level.block.state.BlockBehaviour.Properties smelter(float hardness) {
        // The function is evaluated per block state and reads SmelterBlock.LIT, so any block given
        // these properties needs that exact property in its state definition. getValue throws
        // IllegalArgumentException for a property the state does not have. Unlit states return 0.
        return machine(hardness).lightLevel(s ->
                s.getValue(de.dratalix.quantumstorage.block.SmelterBlock.LIT) ? 13 : 0);
    }

    /**
     * Smelters take smelter() so their light level tracks the LIT state; hardness follows the same
     * tier rule as the tanks.
     */
    public static final DeferredBlock<Block> QUANTUM_SMELTER_T1 = BLOCKS.register("quantum_smelter_t1", () -> new de.dratalix.quantumstorage.block.SmelterBlock(smelter(3.0f), 1));
    public static final DeferredBlock<Block> QUANTUM_SMELTER_T2 = BLOCKS.register("quantum_smelter_t2", () -> new de.dratalix.quantumstorage.block.SmelterBlock(smelter(3.5f), 2));
    public static final DeferredBlock<Block> QUANTUM_SMELTER_T3 = BLOCKS.register("quantum_smelter_t3", () -> new de.dratalix.quantumstorage.block.SmelterBlock(smelter(4.0f), 3));
    public static final DeferredBlock<Block> QUANTUM_SMELTER_T4 = BLOCKS.register("quantum_smelter_t4", () -> new de.dratalix.quantumstorage.block.SmelterBlock(smelter(4.5f), 4));
    public static final DeferredBlock<Block> QUANTUM_SMELTER_T5 = BLOCKS.register("quantum_smelter_t5", () -> new de.dratalix.quantumstorage.block.SmelterBlock(smelter(5.0f), 5));

    /**
     * Presses are built with smelter() as well, so their light is read from SmelterBlock.LIT, not
     * from any property of PressBlock. A PressBlock state without that property would make the
     * light function throw.
     */
    public static final DeferredBlock<Block> QUANTUM_PRESS_T1 = BLOCKS.register("quantum_press_t1", () -> new de.dratalix.quantumstorage.block.PressBlock(smelter(3.0f), 1));
    public static final DeferredBlock<Block> QUANTUM_PRESS_T2 = BLOCKS.register("quantum_press_t2", () -> new de.dratalix.quantumstorage.block.PressBlock(smelter(3.5f), 2));
    public static final DeferredBlock<Block> QUANTUM_PRESS_T3 = BLOCKS.register("quantum_press_t3", () -> new de.dratalix.quantumstorage.block.PressBlock(smelter(4.0f), 3));
    public static final DeferredBlock<Block> QUANTUM_PRESS_T4 = BLOCKS.register("quantum_press_t4", () -> new de.dratalix.quantumstorage.block.PressBlock(smelter(4.5f), 4));
    public static final DeferredBlock<Block> QUANTUM_PRESS_T5 = BLOCKS.register("quantum_press_t5", () -> new de.dratalix.quantumstorage.block.PressBlock(smelter(5.0f), 5));

    // — Quantum Array —

    /** constant light level 7 */
    private static net.minecraft.world.level.block.state.BlockBehaviour.Properties core(float hardness) {
        // The lambda ignores its state argument, so all states of a block built with core() give
        // light 7.
        return machine(hardness).lightLevel(s -> 7);
    }

    /** emits light 13 while lit */
    private static net.minecraft.world.level.block.state.BlockBehaviour.Properties burner(float hardness) {
        // Mirrors smelter() but reads BurnerBlock.LIT, so it only suits blocks whose states carry
        // that property; in this class only the five burner tiers use it.
        return machine(hardness).lightLevel(s ->
                s.getValue(de.dratalix.quantumstorage.block.BurnerBlock.LIT) ? 13 : 0);
    }

    /**
     * Controllers are the only blocks here built with core(), which makes them the only ones whose
     * light level is fixed regardless of state.
     */
    public static final DeferredBlock<Block> CONTROLLER_T1 = BLOCKS.register("controller_t1", () -> new de.dratalix.quantumstorage.block.ControllerBlock(core(3.0f), 1));
    public static final DeferredBlock<Block> CONTROLLER_T2 = BLOCKS.register("controller_t2", () -> new de.dratalix.quantumstorage.block.ControllerBlock(core(3.5f), 2));
    public static final DeferredBlock<Block> CONTROLLER_T3 = BLOCKS.register("controller_t3", () -> new de.dratalix.quantumstorage.block.ControllerBlock(core(4.0f), 3));
    public static final DeferredBlock<Block> CONTROLLER_T4 = BLOCKS.register("controller_t4", () -> new de.dratalix.quantumstorage.block.ControllerBlock(core(4.5f), 4));
    public static final DeferredBlock<Block> CONTROLLER_T5 = BLOCKS.register("controller_t5", () -> new de.dratalix.quantumstorage.block.ControllerBlock(core(5.0f), 5));

    /**
     * Drive racks use bare machine() properties and so emit no block light, the default for
     * Properties without a lightLevel call.
     */
    public static final DeferredBlock<Block> DRIVE_RACK_T1 = BLOCKS.register("drive_rack_t1", () -> new de.dratalix.quantumstorage.block.DriveRackBlock(machine(3.0f), 1));
    public static final DeferredBlock<Block> DRIVE_RACK_T2 = BLOCKS.register("drive_rack_t2", () -> new de.dratalix.quantumstorage.block.DriveRackBlock(machine(3.5f), 2));
    public static final DeferredBlock<Block> DRIVE_RACK_T3 = BLOCKS.register("drive_rack_t3", () -> new de.dratalix.quantumstorage.block.DriveRackBlock(machine(4.0f), 3));
    public static final DeferredBlock<Block> DRIVE_RACK_T4 = BLOCKS.register("drive_rack_t4", () -> new de.dratalix.quantumstorage.block.DriveRackBlock(machine(4.5f), 4));
    public static final DeferredBlock<Block> DRIVE_RACK_T5 = BLOCKS.register("drive_rack_t5", () -> new de.dratalix.quantumstorage.block.DriveRackBlock(machine(5.0f), 5));

    /**
     * Access terminals follow the same pattern: plain machine() properties, with the tier passed
     * as the last argument.
     */
    public static final DeferredBlock<Block> ACCESS_TERMINAL_T1 = BLOCKS.register("access_terminal_t1", () -> new de.dratalix.quantumstorage.block.AccessTerminalBlock(machine(3.0f), 1));
    public static final DeferredBlock<Block> ACCESS_TERMINAL_T2 = BLOCKS.register("access_terminal_t2", () -> new de.dratalix.quantumstorage.block.AccessTerminalBlock(machine(3.5f), 2));
    public static final DeferredBlock<Block> ACCESS_TERMINAL_T3 = BLOCKS.register("access_terminal_t3", () -> new de.dratalix.quantumstorage.block.AccessTerminalBlock(machine(4.0f), 3));
    public static final DeferredBlock<Block> ACCESS_TERMINAL_T4 = BLOCKS.register("access_terminal_t4", () -> new de.dratalix.quantumstorage.block.AccessTerminalBlock(machine(4.5f), 4));
    public static final DeferredBlock<Block> ACCESS_TERMINAL_T5 = BLOCKS.register("access_terminal_t5", () -> new de.dratalix.quantumstorage.block.AccessTerminalBlock(machine(5.0f), 5));

    // — Wireless —

    public static final DeferredBlock<Block> WIRELESS_POINT_T1 = BLOCKS.register("wireless_point_t1", () -> new de.dratalix.quantumstorage.block.WirelessPointBlock(machine(3.0f), 1));
    /**
     * The wireless points pass only a tier. DIMENSION_POINT below calls a three-argument
     * constructor with tier 5 and true, and at 6.0 it is the hardest block in this class.
     */
    public static final DeferredBlock<Block> WIRELESS_POINT_T2 = BLOCKS.register("wireless_point_t2", () -> new de.dratalix.quantumstorage.block.WirelessPointBlock(machine(3.5f), 2));
    public static final DeferredBlock<Block> WIRELESS_POINT_T3 = BLOCKS.register("wireless_point_t3", () -> new de.dratalix.quantumstorage.block.WirelessPointBlock(machine(4.0f), 3));
    public static final DeferredBlock<Block> WIRELESS_POINT_T4 = BLOCKS.register("wireless_point_t4", () -> new de.dratalix.quantumstorage.block.WirelessPointBlock(machine(4.5f), 4));
    public static final DeferredBlock<Block> WIRELESS_POINT_T5 = BLOCKS.register("wireless_point_t5", () -> new de.dratalix.quantumstorage.block.WirelessPointBlock(machine(5.0f), 5));

    /** tier-5 wireless point with the dimension flag set */
    public static final DeferredBlock<Block> DIMENSION_POINT = BLOCKS.register("dimension_point", () -> new de.dratalix.quantumstorage.block.WirelessPointBlock(machine(6.0f), 5, true));

    // — redstone machinery —

    public static final DeferredBlock<Block> REDSTONE_CLOCK_T1 = BLOCKS.register("redstone_clock_t1", () -> new de.dratalix.quantumstorage.block.RedstoneClockBlock(machine(3.0f), 1));
    /**
     * Redstone clocks get no light function, so their block light stays 0 whatever their state.
     */
    public static final DeferredBlock<Block> REDSTONE_CLOCK_T2 = BLOCKS.register("redstone_clock_t2", () -> new de.dratalix.quantumstorage.block.RedstoneClockBlock(machine(3.5f), 2));
    public static final DeferredBlock<Block> REDSTONE_CLOCK_T3 = BLOCKS.register("redstone_clock_t3", () -> new de.dratalix.quantumstorage.block.RedstoneClockBlock(machine(4.0f), 3));
    public static final DeferredBlock<Block> REDSTONE_CLOCK_T4 = BLOCKS.register("redstone_clock_t4", () -> new de.dratalix.quantumstorage.block.RedstoneClockBlock(machine(4.5f), 4));
    public static final DeferredBlock<Block> REDSTONE_CLOCK_T5 = BLOCKS.register("redstone_clock_t5", () -> new de.dratalix.quantumstorage.block.RedstoneClockBlock(machine(5.0f), 5));

    // — I/O buses —

    public static final DeferredBlock<Block> IMPORT_BUS_T1 = BLOCKS.register("import_bus_t1", () -> new de.dratalix.quantumstorage.block.ImportBusBlock(machine(3.0f), 1));
    /**
     * Every field is typed DeferredBlock<Block>, so code that needs the ImportBusBlock itself must
     * cast what the holder returns. Calling get() on a holder before registration has run throws.
     */
    public static final DeferredBlock<Block> IMPORT_BUS_T2 = BLOCKS.register("import_bus_t2", () -> new de.dratalix.quantumstorage.block.ImportBusBlock(machine(3.5f), 2));
    public static final DeferredBlock<Block> IMPORT_BUS_T3 = BLOCKS.register("import_bus_t3", () -> new de.dratalix.quantumstorage.block.ImportBusBlock(machine(4.0f), 3));
    /**
     * For T4 the rule gives 3.0 + 0.5 × 3 = 4.5, the hardness passed here.
     */
    public static final DeferredBlock<Block> IMPORT_BUS_T4 = BLOCKS.register("import_bus_t4", () -> new de.dratalix.quantumstorage.block.ImportBusBlock(machine(4.5f), 4));
    public static final DeferredBlock<Block> IMPORT_BUS_T5 = BLOCKS.register("import_bus_t5", () -> new de.dratalix.quantumstorage.block.ImportBusBlock(machine(5.0f), 5));

    /**
     * Export buses repeat the import bus layout tier for tier, with the same hardness values.
     */
    public static final DeferredBlock<Block> EXPORT_BUS_T1 = BLOCKS.register("export_bus_t1", () -> new de.dratalix.quantumstorage.block.ExportBusBlock(machine(3.0f), 1));
    public static final DeferredBlock<Block> EXPORT_BUS_T2 = BLOCKS.register("export_bus_t2", () -> new de.dratalix.quantumstorage.block.ExportBusBlock(machine(3.5f), 2));
    public static final DeferredBlock<Block> EXPORT_BUS_T3 = BLOCKS.register("export_bus_t3", () -> new de.dratalix.quantumstorage.block.ExportBusBlock(machine(4.0f), 3));
    public static final DeferredBlock<Block> EXPORT_BUS_T4 = BLOCKS.register("export_bus_t4", () -> new de.dratalix.quantumstorage.block.ExportBusBlock(machine(4.5f), 4));
    public static final DeferredBlock<Block> EXPORT_BUS_T5 = BLOCKS.register("export_bus_t5", () -> new de.dratalix.quantumstorage.block.ExportBusBlock(machine(5.0f), 5));

    /**
     * Repair buses, like the other buses, carry no light function.
     */
    public static final DeferredBlock<Block> REPAIR_BUS_T1 = BLOCKS.register("repair_bus_t1", () -> new de.dratalix.quantumstorage.block.RepairBusBlock(machine(3.0f), 1));
    public static final DeferredBlock<Block> REPAIR_BUS_T2 = BLOCKS.register("repair_bus_t2", () -> new de.dratalix.quantumstorage.block.RepairBusBlock(machine(3.5f), 2));
    public static final DeferredBlock<Block> REPAIR_BUS_T3 = BLOCKS.register("repair_bus_t3", () -> new de.dratalix.quantumstorage.block.RepairBusBlock(machine(4.0f), 3));
    public static final DeferredBlock<Block> REPAIR_BUS_T4 = BLOCKS.register("repair_bus_t4", () -> new de.dratalix.quantumstorage.block.RepairBusBlock(machine(4.5f), 4));
    public static final DeferredBlock<Block> REPAIR_BUS_T5 = BLOCKS.register("repair_bus_t5", () -> new de.dratalix.quantumstorage.block.RepairBusBlock(machine(5.0f), 5));

    // — storage buses —

    public static final DeferredBlock<Block> STORAGE_BUS_T1 = BLOCKS.register("storage_bus_t1", () -> new de.dratalix.quantumstorage.block.StorageBusBlock(machine(3.0f), 1));
    /**
     * Storage buses follow the standard steps, here 3.5 for tier 2.
     */
    public static final DeferredBlock<Block> STORAGE_BUS_T2 = BLOCKS.register("storage_bus_t2", () -> new de.dratalix.quantumstorage.block.StorageBusBlock(machine(3.5f), 2));
    public static final DeferredBlock<Block> STORAGE_BUS_T3 = BLOCKS.register("storage_bus_t3", () -> new de.dratalix.quantumstorage.block.StorageBusBlock(machine(4.0f), 3));
    public static final DeferredBlock<Block> STORAGE_BUS_T4 = BLOCKS.register("storage_bus_t4", () -> new de.dratalix.quantumstorage.block.StorageBusBlock(machine(4.5f), 4));
    public static final DeferredBlock<Block> STORAGE_BUS_T5 = BLOCKS.register("storage_bus_t5", () -> new de.dratalix.quantumstorage.block.StorageBusBlock(machine(5.0f), 5));

    // — I/O planes —

    public static final DeferredBlock<Block> SUCTION_PLANE_T1 = BLOCKS.register("suction_plane_t1", () -> new de.dratalix.quantumstorage.block.SuctionPlaneBlock(machine(3.0f), 1));
    public static final DeferredBlock<Block> SUCTION_PLANE_T2 = BLOCKS.register("suction_plane_t2", () -> new de.dratalix.quantumstorage.block.SuctionPlaneBlock(machine(3.5f), 2));
    public static final DeferredBlock<Block> SUCTION_PLANE_T3 = BLOCKS.register("suction_plane_t3", () -> new de.dratalix.quantumstorage.block.SuctionPlaneBlock(machine(4.0f), 3));
    public static final DeferredBlock<Block> SUCTION_PLANE_T4 = BLOCKS.register("suction_plane_t4", () -> new de.dratalix.quantumstorage.block.SuctionPlaneBlock(machine(4.5f), 4));
    public static final DeferredBlock<Block> SUCTION_PLANE_T5 = BLOCKS.register("suction_plane_t5", () -> new de.dratalix.quantumstorage.block.SuctionPlaneBlock(machine(5.0f), 5));

    /**
     * At T1 the rule gives 3.0 + 0.5 × 0 = 3.0, so the lowest formation plane breaks as fast as a
     * T1 tank.
     */
    public static final DeferredBlock<Block> FORMATION_PLANE_T1 = BLOCKS.register("formation_plane_t1", () -> new de.dratalix.quantumstorage.block.FormationPlaneBlock(machine(3.0f), 1));
    public static final DeferredBlock<Block> FORMATION_PLANE_T2 = BLOCKS.register("formation_plane_t2", () -> new de.dratalix.quantumstorage.block.FormationPlaneBlock(machine(3.5f), 2));
    public static final DeferredBlock<Block> FORMATION_PLANE_T3 = BLOCKS.register("formation_plane_t3", () -> new de.dratalix.quantumstorage.block.FormationPlaneBlock(machine(4.0f), 3));
    public static final DeferredBlock<Block> FORMATION_PLANE_T4 = BLOCKS.register("formation_plane_t4", () -> new de.dratalix.quantumstorage.block.FormationPlaneBlock(machine(4.5f), 4));
    public static final DeferredBlock<Block> FORMATION_PLANE_T5 = BLOCKS.register("formation_plane_t5", () -> new de.dratalix.quantumstorage.block.FormationPlaneBlock(machine(5.0f), 5));

    // — fluid buses —

    public static final DeferredBlock<Block> FLUID_IMPORT_BUS_T1 = BLOCKS.register("fluid_import_bus_t1", () -> new de.dratalix.quantumstorage.block.FluidImportBusBlock(machine(3.0f), 1));
    /**
     * Fluid import and export buses are separate block classes from the item buses, with matching
     * tiers and hardness.
     */
    public static final DeferredBlock<Block> FLUID_IMPORT_BUS_T2 = BLOCKS.register("fluid_import_bus_t2", () -> new de.dratalix.quantumstorage.block.FluidImportBusBlock(machine(3.5f), 2));
    public static final DeferredBlock<Block> FLUID_IMPORT_BUS_T3 = BLOCKS.register("fluid_import_bus_t3", () -> new de.dratalix.quantumstorage.block.FluidImportBusBlock(machine(4.0f), 3));
    public static final DeferredBlock<Block> FLUID_IMPORT_BUS_T4 = BLOCKS.register("fluid_import_bus_t4", () -> new de.dratalix.quantumstorage.block.FluidImportBusBlock(machine(4.5f), 4));
    public static final DeferredBlock<Block> FLUID_IMPORT_BUS_T5 = BLOCKS.register("fluid_import_bus_t5", () -> new de.dratalix.quantumstorage.block.FluidImportBusBlock(machine(5.0f), 5));

    public static final DeferredBlock<Block> FLUID_EXPORT_BUS_T1 = BLOCKS.register("fluid_export_bus_t1", () -> new de.dratalix.quantumstorage.block.FluidExportBusBlock(machine(3.0f), 1));
    public static final DeferredBlock<Block> FLUID_EXPORT_BUS_T2 = BLOCKS.register("fluid_export_bus_t2", () -> new de.dratalix.quantumstorage.block.FluidExportBusBlock(machine(3.5f), 2));
    public static final DeferredBlock<Block> FLUID_EXPORT_BUS_T3 = BLOCKS.register("fluid_export_bus_t3", () -> new de.dratalix.quantumstorage.block.FluidExportBusBlock(machine(4.0f), 3));
    public static final DeferredBlock<Block> FLUID_EXPORT_BUS_T4 = BLOCKS.register("fluid_export_bus_t4", () -> new de.dratalix.quantumstorage.block.FluidExportBusBlock(machine(4.5f), 4));
    public static final DeferredBlock<Block> FLUID_EXPORT_BUS_T5 = BLOCKS.register("fluid_export_bus_t5", () -> new de.dratalix.quantumstorage.block.FluidExportBusBlock(machine(5.0f), 5));

    // — circuit equipment —

    public static final DeferredBlock<Block> INTERFACE = BLOCKS.register("interface", () -> new de.dratalix.quantumstorage.block.InterfaceBlock(machine(3.0f)));
    /**
     * The blocks in this group take no tier argument. At 4.0 the security terminal is the hardest
     * of these four; the others use 3.0.
     */
    public static final DeferredBlock<Block> SECURITY_TERMINAL = BLOCKS.register("security_terminal", () -> new de.dratalix.quantumstorage.block.SecurityTerminalBlock(machine(4.0f)));
    public static final DeferredBlock<Block> LEVEL_EMITTER = BLOCKS.register("level_emitter", () -> new de.dratalix.quantumstorage.block.LevelEmitterBlock(machine(3.0f)));
    public static final DeferredBlock<Block> IO_PORT = BLOCKS.register("io_port", () -> new de.dratalix.quantumstorage.block.IoPortBlock(machine(3.0f)));

    // — info/view terminals —

    public static final DeferredBlock<Block> STORAGE_MONITOR = BLOCKS.register("storage_monitor", () -> new de.dratalix.quantumstorage.block.StorageMonitorBlock(machine(2.5f)));
    /**
     * The storage monitor above, at 2.5, is softer than the 3.0 machines; the cell workbench uses
     * the standard 3.0.
     */
    public static final DeferredBlock<Block> CELL_WORKBENCH = BLOCKS.register("cell_workbench", () -> new de.dratalix.quantumstorage.block.CellWorkbenchBlock(machine(3.0f)));

    // — quantum crafting —

    public static final DeferredBlock<Block> PATTERN_ENCODER = BLOCKS.register("pattern_encoder", () -> new de.dratalix.quantumstorage.block.PatternEncoderBlock(machine(3.0f)));
    /**
     * The pattern encoder and provider stay at 3.0 with no light. The crafting core next is the
     * one block whose light function is written inline rather than through a helper.
     */
    public static final DeferredBlock<Block> PATTERN_PROVIDER = BLOCKS.register("pattern_provider", () -> new de.dratalix.quantumstorage.block.PatternProviderBlock(machine(3.0f)));
    /** emits light 10 while working */
    public static final DeferredBlock<Block> CRAFTING_CORE = BLOCKS.register("crafting_core", () -> new de.dratalix.quantumstorage.block.CraftingCoreBlock(machine(4.0f).lightLevel(s -> s.getValue(de.dratalix.quantumstorage.block.CraftingCoreBlock.WORKING) ? 10 : 0)));
    /**
     * Assemblers return to the five-tier layout, from 3.0 to 5.0 with the tier as the last
     * argument.
     */
    public static final DeferredBlock<Block> ASSEMBLER_T1 = BLOCKS.register("assembler_t1", () -> new de.dratalix.quantumstorage.block.AssemblerBlock(machine(3.0f), 1));
    public static final DeferredBlock<Block> ASSEMBLER_T2 = BLOCKS.register("assembler_t2", () -> new de.dratalix.quantumstorage.block.AssemblerBlock(machine(3.5f), 2));
    public static final DeferredBlock<Block> ASSEMBLER_T3 = BLOCKS.register("assembler_t3", () -> new de.dratalix.quantumstorage.block.AssemblerBlock(machine(4.0f), 3));
    public static final DeferredBlock<Block> ASSEMBLER_T4 = BLOCKS.register("assembler_t4", () -> new de.dratalix.quantumstorage.block.AssemblerBlock(machine(4.5f), 4));
    public static final DeferredBlock<Block> ASSEMBLER_T5 = BLOCKS.register("assembler_t5", () -> new de.dratalix.quantumstorage.block.AssemblerBlock(machine(5.0f), 5));

    // — Craft Storage —

    public static final DeferredBlock<Block> CRAFT_STORAGE_T1 = BLOCKS.register("craft_storage_t1", () -> new de.dratalix.quantumstorage.block.CraftStorageBlock(machine(3.0f), 1));
    /**
     * Craft storage tiers match the assemblers' hardness, from 3.0 at T1 up to 5.0 at T5.
     */
    public static final DeferredBlock<Block> CRAFT_STORAGE_T2 = BLOCKS.register("craft_storage_t2", () -> new de.dratalix.quantumstorage.block.CraftStorageBlock(machine(3.5f), 2));
    public static final DeferredBlock<Block> CRAFT_STORAGE_T3 = BLOCKS.register("craft_storage_t3", () -> new de.dratalix.quantumstorage.block.CraftStorageBlock(machine(4.0f), 3));
    public static final DeferredBlock<Block> CRAFT_STORAGE_T4 = BLOCKS.register("craft_storage_t4", () -> new de.dratalix.quantumstorage.block.CraftStorageBlock(machine(4.5f), 4));
    public static final DeferredBlock<Block> CRAFT_STORAGE_T5 = BLOCKS.register("craft_storage_t5", () -> new de.dratalix.quantumstorage.block.CraftStorageBlock(machine(5.0f), 5));

    // — Energy —

    public static final DeferredBlock<Block> SOLAR_PANEL_T1 = BLOCKS.register("solar_panel_t1", () -> new de.dratalix.quantumstorage.block.SolarPanelBlock(machine(2.0f), 1));
    /**
     * Solar panels sit one full point below the other tiered families: tier n gets 2.0 + 0.5 × (n
     * − 1). So T1 above is 2.0, this T2 is 2.5 and T5 reaches 4.0.
     */
    public static final DeferredBlock<Block> SOLAR_PANEL_T2 = BLOCKS.register("solar_panel_t2", () -> new de.dratalix.quantumstorage.block.SolarPanelBlock(machine(2.5f), 2));
    public static final DeferredBlock<Block> SOLAR_PANEL_T3 = BLOCKS.register("solar_panel_t3", () -> new de.dratalix.quantumstorage.block.SolarPanelBlock(machine(3.0f), 3));
    public static final DeferredBlock<Block> SOLAR_PANEL_T4 = BLOCKS.register("solar_panel_t4", () -> new de.dratalix.quantumstorage.block.SolarPanelBlock(machine(3.5f), 4));
    public static final DeferredBlock<Block> SOLAR_PANEL_T5 = BLOCKS.register("solar_panel_t5", () -> new de.dratalix.quantumstorage.block.SolarPanelBlock(machine(4.0f), 5));

    /**
     * Burners take burner(), so each state's light comes from its BurnerBlock.LIT value.
     */
    public static final DeferredBlock<Block> BURNER_T1 = BLOCKS.register("burner_t1", () -> new de.dratalix.quantumstorage.block.BurnerBlock(burner(3.0f), 1));
    public static final DeferredBlock<Block> BURNER_T2 = BLOCKS.register("burner_t2", () -> new de.dratalix.quantumstorage.block.BurnerBlock(burner(3.5f), 2));
    public static final DeferredBlock<Block> BURNER_T3 = BLOCKS.register("burner_t3", () -> new de.dratalix.quantumstorage.block.BurnerBlock(burner(4.0f), 3));
    public static final DeferredBlock<Block> BURNER_T4 = BLOCKS.register("burner_t4", () -> new de.dratalix.quantumstorage.block.BurnerBlock(burner(4.5f), 4));
    public static final DeferredBlock<Block> BURNER_T5 = BLOCKS.register("burner_t5", () -> new de.dratalix.quantumstorage.block.BurnerBlock(burner(5.0f), 5));

    /**
     * Batteries use plain machine() properties and, unlike burners, give no light.
     */
    public static final DeferredBlock<Block> BATTERY_T1 = BLOCKS.register("battery_t1", () -> new de.dratalix.quantumstorage.block.BatteryBlock(machine(3.0f), 1));
    public static final DeferredBlock<Block> BATTERY_T2 = BLOCKS.register("battery_t2", () -> new de.dratalix.quantumstorage.block.BatteryBlock(machine(3.5f), 2));
    public static final DeferredBlock<Block> BATTERY_T3 = BLOCKS.register("battery_t3", () -> new de.dratalix.quantumstorage.block.BatteryBlock(machine(4.0f), 3));
    public static final DeferredBlock<Block> BATTERY_T4 = BLOCKS.register("battery_t4", () -> new de.dratalix.quantumstorage.block.BatteryBlock(machine(4.5f), 4));
    public static final DeferredBlock<Block> BATTERY_T5 = BLOCKS.register("battery_t5", () -> new de.dratalix.quantumstorage.block.BatteryBlock(machine(5.0f), 5));

    // — ore blocks —

    private static net.minecraft.world.level.block.state.BlockBehaviour.Properties stoneOre() {
        // Unlike machine(), the two-argument strength sets destroy time 3.0 and explosion
        // resistance 3.0 separately. noOcclusion is not called, so ores cull neighbouring faces
        // like any full stone block.
        return net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                .mapColor(MapColor.STONE)
                .strength(3.0f, 3.0f)
                .requiresCorrectToolForDrops()
                .sound(net.minecraft.world.level.block.SoundType.STONE);
    }

    /**
     * Deepslate ores take 4.5 to break against 3.0 for stone ores, but keep the same 3.0 explosion
     * resistance; map colour and sound switch to the deepslate variants.
     */
    private static net.minecraft.world.level.block.state.BlockBehaviour.Properties deepslateOre() {
        return net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                .mapColor(MapColor.DEEPSLATE)
                .strength(4.5f, 3.0f)
                .requiresCorrectToolForDrops()
                .sound(net.minecraft.world.level.block.SoundType.DEEPSLATE);
    }

    /**
     * DropExperienceBlock draws the experience it drops from this UniformInt range, both ends
     * included, when mined without Silk Touch. Silika ore therefore gives 0, 1 or 2.
     */
    public static final DeferredBlock<Block> SILIKA_ORE = BLOCKS.register("silika_ore", () -> new net.minecraft.world.level.block.DropExperienceBlock(net.minecraft.util.valueproviders.UniformInt.of(0, 2), stoneOre()));
    /**
     * UniformInt.of(0, 0) can only yield 0, so this ore, the deepslate titanit ore and both voltit
     * ores drop no experience.
     */
    public static final DeferredBlock<Block> TITANIT_ORE = BLOCKS.register("titanit_ore", () -> new net.minecraft.world.level.block.DropExperienceBlock(net.minecraft.util.valueproviders.UniformInt.of(0, 0), stoneOre()));
    /**
     * The deepslate variant differs from its stone one only in its properties: the same experience
     * range, but a longer break time.
     */
    public static final DeferredBlock<Block> DEEPSLATE_TITANIT_ORE = BLOCKS.register("deepslate_titanit_ore", () -> new net.minecraft.world.level.block.DropExperienceBlock(net.minecraft.util.valueproviders.UniformInt.of(0, 0), deepslateOre()));
    public static final DeferredBlock<Block> VOLTIT_ORE = BLOCKS.register("voltit_ore", () -> new net.minecraft.world.level.block.DropExperienceBlock(net.minecraft.util.valueproviders.UniformInt.of(0, 0), stoneOre()));
    public static final DeferredBlock<Block> DEEPSLATE_VOLTIT_ORE = BLOCKS.register("deepslate_voltit_ore", () -> new net.minecraft.world.level.block.DropExperienceBlock(net.minecraft.util.valueproviders.UniformInt.of(0, 0), deepslateOre()));
    /**
     * Quantit ores have the widest and highest range here, 3 to 7 inclusive, in both stone and
     * deepslate form.
     */
    public static final DeferredBlock<Block> QUANTIT_ORE = BLOCKS.register("quantit_ore", () -> new net.minecraft.world.level.block.DropExperienceBlock(net.minecraft.util.valueproviders.UniformInt.of(3, 7), stoneOre()));
    /**
     * Uses deepslateOre(), so it breaks in 4.5 instead of 3.0 while dropping the same 3 to 7
     * experience.
     */
    public static final DeferredBlock<Block> DEEPSLATE_QUANTIT_ORE = BLOCKS.register("deepslate_quantit_ore", () -> new net.minecraft.world.level.block.DropExperienceBlock(net.minecraft.util.valueproviders.UniformInt.of(3, 7), deepslateOre()));
}
