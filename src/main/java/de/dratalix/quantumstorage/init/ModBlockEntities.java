/*
 * Declares one deferred registration per block entity type in the mod, each under a fixed id and
 * bound to the blocks allowed to carry it. Each holder wraps a supplier that builds its
 * BlockEntityType only when the registry event fires, so the ModBlocks holders read inside it are
 * resolved by then rather than at class load. Tiered families pass a factory lambda that reads the
 * tier from the block in the given state; single-block machines pass a plain constructor
 * reference. Other code reads these holders through get() after registration has run.
 */
package de.dratalix.quantumstorage.init;

import de.dratalix.quantumstorage.block.AccessTerminalBlock;
import de.dratalix.quantumstorage.block.AssemblerBlock;
import de.dratalix.quantumstorage.block.BatteryBlock;
import de.dratalix.quantumstorage.block.BurnerBlock;
import de.dratalix.quantumstorage.block.ControllerBlock;
import de.dratalix.quantumstorage.block.CraftStorageBlock;
import de.dratalix.quantumstorage.block.DriveRackBlock;
import de.dratalix.quantumstorage.block.ExportBusBlock;
import de.dratalix.quantumstorage.block.FluidExportBusBlock;
import de.dratalix.quantumstorage.block.FluidImportBusBlock;
import de.dratalix.quantumstorage.block.FormationPlaneBlock;
import de.dratalix.quantumstorage.block.ImportBusBlock;
import de.dratalix.quantumstorage.block.PressBlock;
import de.dratalix.quantumstorage.block.RedstoneClockBlock;
import de.dratalix.quantumstorage.block.RepairBusBlock;
import de.dratalix.quantumstorage.block.SmelterBlock;
import de.dratalix.quantumstorage.block.SolarPanelBlock;
import de.dratalix.quantumstorage.block.StorageBusBlock;
import de.dratalix.quantumstorage.block.SuctionPlaneBlock;
import de.dratalix.quantumstorage.block.TankBlock;
import de.dratalix.quantumstorage.block.WirelessPointBlock;
import de.dratalix.quantumstorage.block.entity.AccessTerminalBlockEntity;
import de.dratalix.quantumstorage.block.entity.AssemblerBlockEntity;
import de.dratalix.quantumstorage.block.entity.BatteryBlockEntity;
import de.dratalix.quantumstorage.block.entity.BurnerBlockEntity;
import de.dratalix.quantumstorage.block.entity.CableBlockEntity;
import de.dratalix.quantumstorage.block.entity.CellWorkbenchBlockEntity;
import de.dratalix.quantumstorage.block.entity.ControllerBlockEntity;
import de.dratalix.quantumstorage.block.entity.CraftStorageBlockEntity;
import de.dratalix.quantumstorage.block.entity.CraftingCoreBlockEntity;
import de.dratalix.quantumstorage.block.entity.DriveRackBlockEntity;
import de.dratalix.quantumstorage.block.entity.ExportBusBlockEntity;
import de.dratalix.quantumstorage.block.entity.FluidExportBusBlockEntity;
import de.dratalix.quantumstorage.block.entity.FluidImportBusBlockEntity;
import de.dratalix.quantumstorage.block.entity.FormationPlaneBlockEntity;
import de.dratalix.quantumstorage.block.entity.ImportBusBlockEntity;
import de.dratalix.quantumstorage.block.entity.InterfaceBlockEntity;
import de.dratalix.quantumstorage.block.entity.IoPortBlockEntity;
import de.dratalix.quantumstorage.block.entity.LevelEmitterBlockEntity;
import de.dratalix.quantumstorage.block.entity.PatternEncoderBlockEntity;
import de.dratalix.quantumstorage.block.entity.PatternProviderBlockEntity;
import de.dratalix.quantumstorage.block.entity.PressBlockEntity;
import de.dratalix.quantumstorage.block.entity.RedstoneClockBlockEntity;
import de.dratalix.quantumstorage.block.entity.RepairBusBlockEntity;
import de.dratalix.quantumstorage.block.entity.SecurityTerminalBlockEntity;
import de.dratalix.quantumstorage.block.entity.SmelterBlockEntity;
import de.dratalix.quantumstorage.block.entity.SolarPanelBlockEntity;
import de.dratalix.quantumstorage.block.entity.StorageBusBlockEntity;
import de.dratalix.quantumstorage.block.entity.StorageMonitorBlockEntity;
import de.dratalix.quantumstorage.block.entity.SuctionPlaneBlockEntity;
import de.dratalix.quantumstorage.block.entity.TankBlockEntity;
import de.dratalix.quantumstorage.block.entity.WirelessPointBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registriert die Block-Entity-Typen der Mod, einen je Block-Familie; jeder
 * Typ gilt fuer alle Stufen seiner Familie.
 */
public class ModBlockEntities {

    /**
     * Type ids come out as tq_storage:controller and so on. They are stored in saved chunks, so
     * renaming one loses the block entities of existing worlds.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "tq_storage");

    /*
     * No block entity saves its tier. A chunk load rebuilds each one through its type, so a tiered
     * factory takes the tier from the block at that position. A fixed tier would reset every tiered
     * machine's capacity or slots on reload. Each type lists every block of its family, because
     * capabilities are attached to exactly these blocks.
     */

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CableBlockEntity>> CABLE_BE =
            BLOCK_ENTITIES.register("cable", () -> BlockEntityType.Builder.of(
                    CableBlockEntity::new,
                    ModBlocks.QUANTUM_CABLE.get()).build(null));

    /**
     * The factory runs both when a controller is placed and when its chunk loads. It casts
     * state.getBlock() to ControllerBlock and passes that block's getTier() to the constructor, so
     * a controller sitting on CONTROLLER_T3 is rebuilt with whatever tier CONTROLLER_T3 reports. A
     * new tier block must be appended to this list to join the type's valid-block set.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ControllerBlockEntity>> CONTROLLER_BE =
            BLOCK_ENTITIES.register("controller", () -> BlockEntityType.Builder.of(
                    (pos, state) -> new ControllerBlockEntity(pos, state, ((ControllerBlock) state.getBlock()).getTier()),
                    ModBlocks.CONTROLLER_T1.get(), ModBlocks.CONTROLLER_T2.get(), ModBlocks.CONTROLLER_T3.get(),
                    ModBlocks.CONTROLLER_T4.get(), ModBlocks.CONTROLLER_T5.get()).build(null));

    /**
     * The cast to DriveRackBlock holds only because every block listed is a DriveRackBlock. A
     * block of another class in this list would make the factory throw ClassCastException as soon
     * as an entity is created for it.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DriveRackBlockEntity>> DRIVE_RACK_BE =
            BLOCK_ENTITIES.register("drive_rack", () -> BlockEntityType.Builder.of(
                    (pos, state) -> new DriveRackBlockEntity(pos, state, ((DriveRackBlock) state.getBlock()).getTier()),
                    ModBlocks.DRIVE_RACK_T1.get(), ModBlocks.DRIVE_RACK_T2.get(), ModBlocks.DRIVE_RACK_T3.get(),
                    ModBlocks.DRIVE_RACK_T4.get(), ModBlocks.DRIVE_RACK_T5.get()).build(null));

    /**
     * build(null) passes no data-fixer type, the usual choice for mod block entities. The lambda
     * again takes the tier from the AccessTerminalBlock in the state, not from saved data.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AccessTerminalBlockEntity>> ACCESS_TERMINAL_BE =
            BLOCK_ENTITIES.register("access_terminal", () -> BlockEntityType.Builder.of(
                    (pos, state) -> new AccessTerminalBlockEntity(pos, state, ((AccessTerminalBlock) state.getBlock()).getTier()),
                    ModBlocks.ACCESS_TERMINAL_T1.get(), ModBlocks.ACCESS_TERMINAL_T2.get(), ModBlocks.ACCESS_TERMINAL_T3.get(),
                    ModBlocks.ACCESS_TERMINAL_T4.get(), ModBlocks.ACCESS_TERMINAL_T5.get()).build(null));

    /**
     * DIMENSION_POINT shares this type and id with the five wireless tiers, so it must also be a
     * WirelessPointBlock. The factory casts it the same way and passes on whatever tier it
     * reports.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WirelessPointBlockEntity>> WIRELESS_POINT_BE =
            BLOCK_ENTITIES.register("wireless_point", () -> BlockEntityType.Builder.of(
                    (pos, state) -> new WirelessPointBlockEntity(pos, state, ((WirelessPointBlock) state.getBlock()).getTier()),
                    ModBlocks.WIRELESS_POINT_T1.get(), ModBlocks.WIRELESS_POINT_T2.get(), ModBlocks.WIRELESS_POINT_T3.get(),
                    ModBlocks.WIRELESS_POINT_T4.get(), ModBlocks.WIRELESS_POINT_T5.get(), ModBlocks.DIMENSION_POINT.get()).build(null));

    /**
     * The holder's type parameters tie the registry type BlockEntityType<?> to the concrete
     * BlockEntityType<RedstoneClockBlockEntity>, so callers of get() need no cast. get() resolves
     * only after the registry event has run.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RedstoneClockBlockEntity>> REDSTONE_CLOCK_BE =
            BLOCK_ENTITIES.register("redstone_clock", () -> BlockEntityType.Builder.of(
                    (pos, state) -> new RedstoneClockBlockEntity(pos, state, ((RedstoneClockBlock) state.getBlock()).getTier()),
                    ModBlocks.REDSTONE_CLOCK_T1.get(), ModBlocks.REDSTONE_CLOCK_T2.get(), ModBlocks.REDSTONE_CLOCK_T3.get(),
                    ModBlocks.REDSTONE_CLOCK_T4.get(), ModBlocks.REDSTONE_CLOCK_T5.get()).build(null));

    /**
     * The id "import_bus" becomes tq_storage:import_bus in the block entity type registry. Ids
     * only need to be unique within one registry, so a block with the same path does not clash
     * with it.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ImportBusBlockEntity>> IMPORT_BUS_BE =
            BLOCK_ENTITIES.register("import_bus", () -> BlockEntityType.Builder.of(
                    (pos, state) -> new ImportBusBlockEntity(pos, state, ((ImportBusBlock) state.getBlock()).getTier()),
                    ModBlocks.IMPORT_BUS_T1.get(), ModBlocks.IMPORT_BUS_T2.get(), ModBlocks.IMPORT_BUS_T3.get(),
                    ModBlocks.IMPORT_BUS_T4.get(), ModBlocks.IMPORT_BUS_T5.get()).build(null));

    /**
     * The export bus is a separate type from the import bus. Each factory casts to its own block
     * class, so the two families cannot share one entry unless they have a common block class.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ExportBusBlockEntity>> EXPORT_BUS_BE =
            BLOCK_ENTITIES.register("export_bus", () -> BlockEntityType.Builder.of(
                    (pos, state) -> new ExportBusBlockEntity(pos, state, ((ExportBusBlock) state.getBlock()).getTier()),
                    ModBlocks.EXPORT_BUS_T1.get(), ModBlocks.EXPORT_BUS_T2.get(), ModBlocks.EXPORT_BUS_T3.get(),
                    ModBlocks.EXPORT_BUS_T4.get(), ModBlocks.EXPORT_BUS_T5.get()).build(null));

    /**
     * The factory receives the BlockState rather than a tier because five blocks share this type.
     * For REPAIR_BUS_T2 the cast yields that block, and its getTier() supplies the value handed to
     * the constructor.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RepairBusBlockEntity>> REPAIR_BUS_BE =
            BLOCK_ENTITIES.register("repair_bus", () -> BlockEntityType.Builder.of(
                    (pos, state) -> new RepairBusBlockEntity(pos, state, ((RepairBusBlock) state.getBlock()).getTier()),
                    ModBlocks.REPAIR_BUS_T1.get(), ModBlocks.REPAIR_BUS_T2.get(), ModBlocks.REPAIR_BUS_T3.get(),
                    ModBlocks.REPAIR_BUS_T4.get(), ModBlocks.REPAIR_BUS_T5.get()).build(null));

    /**
     * On chunk load, the saved storage bus is recreated through this factory with the position and
     * state found there, and its saved data is loaded into it afterwards. Its tier therefore comes
     * from the block at that position, not from that data.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StorageBusBlockEntity>> STORAGE_BUS_BE =
            BLOCK_ENTITIES.register("storage_bus", () -> BlockEntityType.Builder.of(
                    (pos, state) -> new StorageBusBlockEntity(pos, state, ((StorageBusBlock) state.getBlock()).getTier()),
                    ModBlocks.STORAGE_BUS_T1.get(), ModBlocks.STORAGE_BUS_T2.get(), ModBlocks.STORAGE_BUS_T3.get(),
                    ModBlocks.STORAGE_BUS_T4.get(), ModBlocks.STORAGE_BUS_T5.get()).build(null));

    /**
     * Each call builds a fresh SuctionPlaneBlockEntity for one block. Nothing is shared between
     * entities of different tiers beyond this type object.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SuctionPlaneBlockEntity>> SUCTION_PLANE_BE =
            BLOCK_ENTITIES.register("suction_plane", () -> BlockEntityType.Builder.of(
                    (pos, state) -> new SuctionPlaneBlockEntity(pos, state, ((SuctionPlaneBlock) state.getBlock()).getTier()),
                    ModBlocks.SUCTION_PLANE_T1.get(), ModBlocks.SUCTION_PLANE_T2.get(), ModBlocks.SUCTION_PLANE_T3.get(),
                    ModBlocks.SUCTION_PLANE_T4.get(), ModBlocks.SUCTION_PLANE_T5.get()).build(null));

    /**
     * The five formation plane blocks are listed T1 to T5, like the other families. The builder
     * keeps its valid blocks as a set, so the order here does not affect which blocks are
     * accepted.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FormationPlaneBlockEntity>> FORMATION_PLANE_BE =
            BLOCK_ENTITIES.register("formation_plane", () -> BlockEntityType.Builder.of(
                    (pos, state) -> new FormationPlaneBlockEntity(pos, state, ((FormationPlaneBlock) state.getBlock()).getTier()),
                    ModBlocks.FORMATION_PLANE_T1.get(), ModBlocks.FORMATION_PLANE_T2.get(), ModBlocks.FORMATION_PLANE_T3.get(),
                    ModBlocks.FORMATION_PLANE_T4.get(), ModBlocks.FORMATION_PLANE_T5.get()).build(null));

    /**
     * The fluid buses are registered apart from the item buses, each with its own block class in
     * the cast. A fluid bus block added to an item bus list would fail that cast when its entity
     * is built.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FluidImportBusBlockEntity>> FLUID_IMPORT_BUS_BE =
            BLOCK_ENTITIES.register("fluid_import_bus", () -> BlockEntityType.Builder.of(
                    (pos, state) -> new FluidImportBusBlockEntity(pos, state, ((FluidImportBusBlock) state.getBlock()).getTier()),
                    ModBlocks.FLUID_IMPORT_BUS_T1.get(), ModBlocks.FLUID_IMPORT_BUS_T2.get(), ModBlocks.FLUID_IMPORT_BUS_T3.get(),
                    ModBlocks.FLUID_IMPORT_BUS_T4.get(), ModBlocks.FLUID_IMPORT_BUS_T5.get()).build(null));

    /**
     * The fluid export bus follows the same pattern as the fluid import bus, with
     * FluidExportBusBlock as the cast target and its five tier blocks as valid blocks.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FluidExportBusBlockEntity>> FLUID_EXPORT_BUS_BE =
            BLOCK_ENTITIES.register("fluid_export_bus", () -> BlockEntityType.Builder.of(
                    (pos, state) -> new FluidExportBusBlockEntity(pos, state, ((FluidExportBusBlock) state.getBlock()).getTier()),
                    ModBlocks.FLUID_EXPORT_BUS_T1.get(), ModBlocks.FLUID_EXPORT_BUS_T2.get(), ModBlocks.FLUID_EXPORT_BUS_T3.get(),
                    ModBlocks.FLUID_EXPORT_BUS_T4.get(), ModBlocks.FLUID_EXPORT_BUS_T5.get()).build(null));

    /**
     * The tank's tier reaches the constructor before any saved data is loaded into the new entity.
     * Anything sized by tier is set up first and then filled from the save.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TankBlockEntity>> TANK_BE =
            BLOCK_ENTITIES.register("tank", () -> BlockEntityType.Builder.of(
                    (pos, state) -> new TankBlockEntity(pos, state, ((TankBlock) state.getBlock()).getTier()),
                    ModBlocks.QUANTUM_TANK_T1.get(), ModBlocks.QUANTUM_TANK_T2.get(), ModBlocks.QUANTUM_TANK_T3.get(),
                    ModBlocks.QUANTUM_TANK_T4.get(), ModBlocks.QUANTUM_TANK_T5.get()).build(null));

    /**
     * For the smelter, SmelterBlock is both the cast target and the class of all five listed
     * blocks. Keeping those two in step is what lets the factory run for any smelter tier.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SmelterBlockEntity>> SMELTER_BE =
            BLOCK_ENTITIES.register("smelter", () -> BlockEntityType.Builder.of(
                    (pos, state) -> new SmelterBlockEntity(pos, state, ((SmelterBlock) state.getBlock()).getTier()),
                    ModBlocks.QUANTUM_SMELTER_T1.get(), ModBlocks.QUANTUM_SMELTER_T2.get(), ModBlocks.QUANTUM_SMELTER_T3.get(),
                    ModBlocks.QUANTUM_SMELTER_T4.get(), ModBlocks.QUANTUM_SMELTER_T5.get()).build(null));

    /**
     * The press registration is built the same way: five tier blocks, one type, and a tier read
     * from the block in the state each time an entity is created.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PressBlockEntity>> PRESS_BE =
            BLOCK_ENTITIES.register("press", () -> BlockEntityType.Builder.of(
                    (pos, state) -> new PressBlockEntity(pos, state, ((PressBlock) state.getBlock()).getTier()),
                    ModBlocks.QUANTUM_PRESS_T1.get(), ModBlocks.QUANTUM_PRESS_T2.get(), ModBlocks.QUANTUM_PRESS_T3.get(),
                    ModBlocks.QUANTUM_PRESS_T4.get(), ModBlocks.QUANTUM_PRESS_T5.get()).build(null));

    /**
     * Solar panels of every tier share the id "solar_panel". Each entity gets its tier from
     * SolarPanelBlock at creation, since the type itself holds no per-tier data.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SolarPanelBlockEntity>> SOLAR_PANEL_BE =
            BLOCK_ENTITIES.register("solar_panel", () -> BlockEntityType.Builder.of(
                    (pos, state) -> new SolarPanelBlockEntity(pos, state, ((SolarPanelBlock) state.getBlock()).getTier()),
                    ModBlocks.SOLAR_PANEL_T1.get(), ModBlocks.SOLAR_PANEL_T2.get(), ModBlocks.SOLAR_PANEL_T3.get(),
                    ModBlocks.SOLAR_PANEL_T4.get(), ModBlocks.SOLAR_PANEL_T5.get()).build(null));

    /**
     * The burner factory casts to BurnerBlock. Moving any of the five burner blocks to another
     * block class would break entity creation for that block here.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BurnerBlockEntity>> BURNER_BE =
            BLOCK_ENTITIES.register("burner", () -> BlockEntityType.Builder.of(
                    (pos, state) -> new BurnerBlockEntity(pos, state, ((BurnerBlock) state.getBlock()).getTier()),
                    ModBlocks.BURNER_T1.get(), ModBlocks.BURNER_T2.get(), ModBlocks.BURNER_T3.get(),
                    ModBlocks.BURNER_T4.get(), ModBlocks.BURNER_T5.get()).build(null));

    /**
     * A battery placed on BATTERY_T5 gets its entity through this factory. The cast gives that
     * BatteryBlock, and its getTier() is the tier the entity is built with.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BatteryBlockEntity>> BATTERY_BE =
            BLOCK_ENTITIES.register("battery", () -> BlockEntityType.Builder.of(
                    (pos, state) -> new BatteryBlockEntity(pos, state, ((BatteryBlock) state.getBlock()).getTier()),
                    ModBlocks.BATTERY_T1.get(), ModBlocks.BATTERY_T2.get(), ModBlocks.BATTERY_T3.get(),
                    ModBlocks.BATTERY_T4.get(), ModBlocks.BATTERY_T5.get()).build(null));

    /**
     * Assembler tiers follow the same scheme: the block in the state decides the tier, and the
     * list fixes which blocks the type accepts.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AssemblerBlockEntity>> ASSEMBLER_BE =
            BLOCK_ENTITIES.register("assembler", () -> BlockEntityType.Builder.of(
                    (pos, state) -> new AssemblerBlockEntity(pos, state, ((AssemblerBlock) state.getBlock()).getTier()),
                    ModBlocks.ASSEMBLER_T1.get(), ModBlocks.ASSEMBLER_T2.get(), ModBlocks.ASSEMBLER_T3.get(),
                    ModBlocks.ASSEMBLER_T4.get(), ModBlocks.ASSEMBLER_T5.get()).build(null));

    /**
     * Craft storage is the last tiered family. Its factory reads the tier from CraftStorageBlock
     * the same way as the families above.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CraftStorageBlockEntity>> CRAFT_STORAGE_BE =
            BLOCK_ENTITIES.register("craft_storage", () -> BlockEntityType.Builder.of(
                    (pos, state) -> new CraftStorageBlockEntity(pos, state, ((CraftStorageBlock) state.getBlock()).getTier()),
                    ModBlocks.CRAFT_STORAGE_T1.get(), ModBlocks.CRAFT_STORAGE_T2.get(), ModBlocks.CRAFT_STORAGE_T3.get(),
                    ModBlocks.CRAFT_STORAGE_T4.get(), ModBlocks.CRAFT_STORAGE_T5.get()).build(null));

    /**
     * Untiered blocks register a constructor reference that matches the (pos, state) factory
     * shape. With one valid block and no tier, there is nothing to look up from the state.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<InterfaceBlockEntity>> INTERFACE_BE =
            BLOCK_ENTITIES.register("interface", () -> BlockEntityType.Builder.of(
                    InterfaceBlockEntity::new,
                    ModBlocks.INTERFACE.get()).build(null));

    /**
     * The security terminal has a single block and a constructor reference. A second block for it
     * would need to be added to this list.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SecurityTerminalBlockEntity>> SECURITY_TERMINAL_BE =
            BLOCK_ENTITIES.register("security_terminal", () -> BlockEntityType.Builder.of(
                    SecurityTerminalBlockEntity::new,
                    ModBlocks.SECURITY_TERMINAL.get()).build(null));

    /**
     * The level emitter is bound to ModBlocks.LEVEL_EMITTER alone. Its entity is created with only
     * position and state.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LevelEmitterBlockEntity>> LEVEL_EMITTER_BE =
            BLOCK_ENTITIES.register("level_emitter", () -> BlockEntityType.Builder.of(
                    LevelEmitterBlockEntity::new,
                    ModBlocks.LEVEL_EMITTER.get()).build(null));

    /**
     * The IO port is registered like the other single-block machines, with the id "io_port" under
     * the tq_storage namespace.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<IoPortBlockEntity>> IO_PORT_BE =
            BLOCK_ENTITIES.register("io_port", () -> BlockEntityType.Builder.of(
                    IoPortBlockEntity::new,
                    ModBlocks.IO_PORT.get()).build(null));

    /**
     * The storage monitor has one valid block, so the type's valid-block set holds only
     * ModBlocks.STORAGE_MONITOR.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StorageMonitorBlockEntity>> STORAGE_MONITOR_BE =
            BLOCK_ENTITIES.register("storage_monitor", () -> BlockEntityType.Builder.of(
                    StorageMonitorBlockEntity::new,
                    ModBlocks.STORAGE_MONITOR.get()).build(null));

    /**
     * The cell workbench is another untiered entry; its constructor receives just the position and
     * the block state.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CellWorkbenchBlockEntity>> CELL_WORKBENCH_BE =
            BLOCK_ENTITIES.register("cell_workbench", () -> BlockEntityType.Builder.of(
                    CellWorkbenchBlockEntity::new,
                    ModBlocks.CELL_WORKBENCH.get()).build(null));

    /**
     * The pattern encoder type is bound to one block. Its holder resolves through get() once
     * registration has run.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PatternEncoderBlockEntity>> PATTERN_ENCODER_BE =
            BLOCK_ENTITIES.register("pattern_encoder", () -> BlockEntityType.Builder.of(
                    PatternEncoderBlockEntity::new,
                    ModBlocks.PATTERN_ENCODER.get()).build(null));

    /**
     * PatternProviderMenu looks this entity up with getBlockEntity on the server and binds its
     * nine pattern slots to getPatternContainer(). The block listed here is where that entity is
     * created.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PatternProviderBlockEntity>> PATTERN_PROVIDER_BE =
            BLOCK_ENTITIES.register("pattern_provider", () -> BlockEntityType.Builder.of(
                    PatternProviderBlockEntity::new,
                    ModBlocks.PATTERN_PROVIDER.get()).build(null));

    /**
     * The crafting core is the last registration. It is untiered, with a single valid block and a
     * constructor reference as its factory.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CraftingCoreBlockEntity>> CRAFTING_CORE_BE =
            BLOCK_ENTITIES.register("crafting_core", () -> BlockEntityType.Builder.of(
                    CraftingCoreBlockEntity::new,
                    ModBlocks.CRAFTING_CORE.get()).build(null));
}
