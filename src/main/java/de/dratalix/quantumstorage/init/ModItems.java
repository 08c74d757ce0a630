/*
 * Declares every item of the mod in one deferred item register whose namespace is tq_storage. Each
 * static field is a DeferredItem handle whose supplier builds the item later, when the register is
 * attached and the item registry event fires. Most handles wrap a ModBlocks block in a plain
 * BlockItem, usually in five tiers. The cable handles all wrap the single QUANTUM_CABLE block
 * through CableItem and differ only by channel and tier. Static fields initialize top to bottom,
 * so ITEMS exists before any registration call, and powerCable and fluidCable map a tier number
 * onto one of the prebuilt cable handles.
 */
package de.dratalix.quantumstorage.init;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Items: cables (one per channel×tier), block items for the mod's blocks, cards and crafting materials.
 */
public class ModItems {

    /**
     * Every id registered below becomes a path under this namespace, so ids must be lowercase
     * resource-location paths and unique within this register; DeferredRegister rejects a second
     * register call with a name it already holds. It must stay the first static field: static
     * initializers run in textual order and each later field calls ITEMS.register, which would hit
     * a null reference if this line moved below them.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("tq_storage");

    /** A block item bound to a concrete cable channel + tier. */
    private static DeferredItem<BlockItem> cable(String id, de.dratalix.quantumstorage.block.CableBlock.Channel channel, int tier) {
        // Registering only stores the supplier; the lambda, and with it
        // ModBlocks.QUANTUM_CABLE.get(), runs later during item registration, so the cable block
        // must already be registered by then. Every cable item made here wraps that same block,
        // and only the channel and tier handed to CableItem tell power_cable_t3 apart from
        // fluid_cable_t3. The declared return type compiles only because CableItem is a BlockItem.
        return ITEMS.register(id, () -> new de.dratalix.quantumstorage.item.CableItem(
                ModBlocks.QUANTUM_CABLE.get(), new Item.Properties(), channel, tier));
    }

    // Item-channel cable.
    public static final DeferredItem<BlockItem> QUANTUM_CABLE =
            cable("quantum_cable", de.dratalix.quantumstorage.block.CableBlock.Channel.ITEM, 1);

    /** Energy cable tiers. */
    public static final DeferredItem<BlockItem> POWER_CABLE_T1 =
            cable("power_cable_t1", de.dratalix.quantumstorage.block.CableBlock.Channel.ENERGY, 1);
    /**
     * Each power cable id ends in the same number that is passed as its tier argument. Keep them
     * equal when editing, because powerCable picks these fields by tier number and expects
     * POWER_CABLE_Tn to carry tier n.
     */
    public static final DeferredItem<BlockItem> POWER_CABLE_T2 =
            cable("power_cable_t2", de.dratalix.quantumstorage.block.CableBlock.Channel.ENERGY, 2);
    public static final DeferredItem<BlockItem> POWER_CABLE_T3 =
            cable("power_cable_t3", de.dratalix.quantumstorage.block.CableBlock.Channel.ENERGY, 3);
    public static final DeferredItem<BlockItem> POWER_CABLE_T4 =
            cable("power_cable_t4", de.dratalix.quantumstorage.block.CableBlock.Channel.ENERGY, 4);
    /**
     * Besides its own tier, this handle is what powerCable returns for any tier of 5 or more,
     * since every clamped value other than 1 to 4 falls into the default branch.
     */
    public static final DeferredItem<BlockItem> POWER_CABLE_T5 =
            cable("power_cable_t5", de.dratalix.quantumstorage.block.CableBlock.Channel.ENERGY, 5);

    /** Fluid cable tiers. */
    public static final DeferredItem<BlockItem> FLUID_CABLE_T1 =
            cable("fluid_cable_t1", de.dratalix.quantumstorage.block.CableBlock.Channel.FLUID, 1);
    /**
     * Fluid cables mirror the power cables: channel FLUID, five tiers, the id suffix equal to the
     * tier argument, all on the shared QUANTUM_CABLE block.
     */
    public static final DeferredItem<BlockItem> FLUID_CABLE_T2 =
            cable("fluid_cable_t2", de.dratalix.quantumstorage.block.CableBlock.Channel.FLUID, 2);
    public static final DeferredItem<BlockItem> FLUID_CABLE_T3 =
            cable("fluid_cable_t3", de.dratalix.quantumstorage.block.CableBlock.Channel.FLUID, 3);
    public static final DeferredItem<BlockItem> FLUID_CABLE_T4 =
            cable("fluid_cable_t4", de.dratalix.quantumstorage.block.CableBlock.Channel.FLUID, 4);
    /**
     * Also the result of fluidCable for any requested tier of 5 or higher, through the default
     * branch.
     */
    public static final DeferredItem<BlockItem> FLUID_CABLE_T5 =
            cable("fluid_cable_t5", de.dratalix.quantumstorage.block.CableBlock.Channel.FLUID, 5);

    /** Power cable item for the given tier, clamped to 1..5. */
    public static DeferredItem<BlockItem> powerCable(int tier) {
        // Clamps before switching: min caps the value at 5 and max lifts it to at least 1. Tier 0
        // or any negative number becomes 1 and gives POWER_CABLE_T1, tier 9 becomes 5 and gives
        // POWER_CABLE_T5, and tier 3 stays 3 and gives POWER_CABLE_T3. No int input can miss a
        // branch.
        return switch (Math.max(1, Math.min(5, tier))) {
            case 1 -> POWER_CABLE_T1; case 2 -> POWER_CABLE_T2; case 3 -> POWER_CABLE_T3;
            // default instead of case 5 keeps the switch expression exhaustive over int; after the
            // clamp only the value 5 can reach it.
            case 4 -> POWER_CABLE_T4; default -> POWER_CABLE_T5;
        };
    }
    /** Fluid cable item for the given tier, clamped to 1..5. */
    public static DeferredItem<BlockItem> fluidCable(int tier) {
        // Same clamp as powerCable. Integer.MAX_VALUE becomes 5 and Integer.MIN_VALUE becomes 1,
        // with no overflow, since min and max only compare.
        return switch (Math.max(1, Math.min(5, tier))) {
            case 1 -> FLUID_CABLE_T1; case 2 -> FLUID_CABLE_T2; case 3 -> FLUID_CABLE_T3;
            // As in powerCable, default covers exactly the clamped value 5 and satisfies
            // exhaustiveness.
            case 4 -> FLUID_CABLE_T4; default -> FLUID_CABLE_T5;
        };
    }

    /** One quantum-tank item per tier. */
    public static final DeferredItem<BlockItem> QUANTUM_TANK_T1 =
            ITEMS.register("quantum_tank_t1", () -> new BlockItem(ModBlocks.QUANTUM_TANK_T1.get(), new Item.Properties()));
    /**
     * The tanks and every other tiered block item below follow one shape: id name_tN, a plain
     * BlockItem around the matching ModBlocks field, and default properties, so the default stack
     * size of 64 applies. ModBlocks is read only inside the supplier, so initializing this class
     * does not require the blocks to be registered yet.
     */
    public static final DeferredItem<BlockItem> QUANTUM_TANK_T2 =
            ITEMS.register("quantum_tank_t2", () -> new BlockItem(ModBlocks.QUANTUM_TANK_T2.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> QUANTUM_TANK_T3 =
            ITEMS.register("quantum_tank_t3", () -> new BlockItem(ModBlocks.QUANTUM_TANK_T3.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> QUANTUM_TANK_T4 =
            ITEMS.register("quantum_tank_t4", () -> new BlockItem(ModBlocks.QUANTUM_TANK_T4.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> QUANTUM_TANK_T5 =
            ITEMS.register("quantum_tank_t5", () -> new BlockItem(ModBlocks.QUANTUM_TANK_T5.get(), new Item.Properties()));

    /** One quantum-smelter item per tier. */
    public static final DeferredItem<BlockItem> QUANTUM_SMELTER_T1 =
            ITEMS.register("quantum_smelter_t1", () -> new BlockItem(ModBlocks.QUANTUM_SMELTER_T1.get(), new Item.Properties()));
    /**
     * Unlike the cables, the smelters and the other tiered machines get no lookup helper; code
     * that needs a given tier has to name the field itself.
     */
    public static final DeferredItem<BlockItem> QUANTUM_SMELTER_T2 =
            ITEMS.register("quantum_smelter_t2", () -> new BlockItem(ModBlocks.QUANTUM_SMELTER_T2.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> QUANTUM_SMELTER_T3 =
            ITEMS.register("quantum_smelter_t3", () -> new BlockItem(ModBlocks.QUANTUM_SMELTER_T3.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> QUANTUM_SMELTER_T4 =
            ITEMS.register("quantum_smelter_t4", () -> new BlockItem(ModBlocks.QUANTUM_SMELTER_T4.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> QUANTUM_SMELTER_T5 =
            ITEMS.register("quantum_smelter_t5", () -> new BlockItem(ModBlocks.QUANTUM_SMELTER_T5.get(), new Item.Properties()));

    /** One quantum-press item per tier. */
    public static final DeferredItem<BlockItem> QUANTUM_PRESS_T1 =
            ITEMS.register("quantum_press_t1", () -> new BlockItem(ModBlocks.QUANTUM_PRESS_T1.get(), new Item.Properties()));
    /**
     * Each item id is the lowercased field name, so QUANTUM_PRESS_T2 registers as
     * quantum_press_t2; keeping that pairing lets a field be found from its id.
     */
    public static final DeferredItem<BlockItem> QUANTUM_PRESS_T2 =
            ITEMS.register("quantum_press_t2", () -> new BlockItem(ModBlocks.QUANTUM_PRESS_T2.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> QUANTUM_PRESS_T3 =
            ITEMS.register("quantum_press_t3", () -> new BlockItem(ModBlocks.QUANTUM_PRESS_T3.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> QUANTUM_PRESS_T4 =
            ITEMS.register("quantum_press_t4", () -> new BlockItem(ModBlocks.QUANTUM_PRESS_T4.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> QUANTUM_PRESS_T5 =
            ITEMS.register("quantum_press_t5", () -> new BlockItem(ModBlocks.QUANTUM_PRESS_T5.get(), new Item.Properties()));

    /** One controller item per tier. */
    public static final DeferredItem<BlockItem> CONTROLLER_T1 =
            ITEMS.register("controller_t1", () -> new BlockItem(ModBlocks.CONTROLLER_T1.get(), new Item.Properties()));
    /**
     * Controllers follow the same five-tier BlockItem shape, with the tier encoded only in the
     * chosen ModBlocks block and the id suffix.
     */
    public static final DeferredItem<BlockItem> CONTROLLER_T2 =
            ITEMS.register("controller_t2", () -> new BlockItem(ModBlocks.CONTROLLER_T2.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> CONTROLLER_T3 =
            ITEMS.register("controller_t3", () -> new BlockItem(ModBlocks.CONTROLLER_T3.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> CONTROLLER_T4 =
            ITEMS.register("controller_t4", () -> new BlockItem(ModBlocks.CONTROLLER_T4.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> CONTROLLER_T5 =
            ITEMS.register("controller_t5", () -> new BlockItem(ModBlocks.CONTROLLER_T5.get(), new Item.Properties()));

    /** One drive-rack item per tier. */
    public static final DeferredItem<BlockItem> DRIVE_RACK_T1 =
            ITEMS.register("drive_rack_t1", () -> new BlockItem(ModBlocks.DRIVE_RACK_T1.get(), new Item.Properties()));
    /**
     * The drive rack items carry no extra properties; any behaviour that depends on tier comes
     * from the wrapped block, not from the item.
     */
    public static final DeferredItem<BlockItem> DRIVE_RACK_T2 =
            ITEMS.register("drive_rack_t2", () -> new BlockItem(ModBlocks.DRIVE_RACK_T2.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> DRIVE_RACK_T3 =
            ITEMS.register("drive_rack_t3", () -> new BlockItem(ModBlocks.DRIVE_RACK_T3.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> DRIVE_RACK_T4 =
            ITEMS.register("drive_rack_t4", () -> new BlockItem(ModBlocks.DRIVE_RACK_T4.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> DRIVE_RACK_T5 =
            ITEMS.register("drive_rack_t5", () -> new BlockItem(ModBlocks.DRIVE_RACK_T5.get(), new Item.Properties()));

    /** One access-terminal item per tier. */
    public static final DeferredItem<BlockItem> ACCESS_TERMINAL_T1 =
            ITEMS.register("access_terminal_t1", () -> new BlockItem(ModBlocks.ACCESS_TERMINAL_T1.get(), new Item.Properties()));
    /**
     * Access terminal tiers pair one-to-one with ModBlocks.ACCESS_TERMINAL_T1 to T5, and the id
     * suffix matches the block field's tier.
     */
    public static final DeferredItem<BlockItem> ACCESS_TERMINAL_T2 =
            ITEMS.register("access_terminal_t2", () -> new BlockItem(ModBlocks.ACCESS_TERMINAL_T2.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> ACCESS_TERMINAL_T3 =
            ITEMS.register("access_terminal_t3", () -> new BlockItem(ModBlocks.ACCESS_TERMINAL_T3.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> ACCESS_TERMINAL_T4 =
            ITEMS.register("access_terminal_t4", () -> new BlockItem(ModBlocks.ACCESS_TERMINAL_T4.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> ACCESS_TERMINAL_T5 =
            ITEMS.register("access_terminal_t5", () -> new BlockItem(ModBlocks.ACCESS_TERMINAL_T5.get(), new Item.Properties()));

    /** One redstone-clock item per tier. */
    public static final DeferredItem<BlockItem> REDSTONE_CLOCK_T1 =
            ITEMS.register("redstone_clock_t1", () -> new BlockItem(ModBlocks.REDSTONE_CLOCK_T1.get(), new Item.Properties()));
    /**
     * These are the placeable redstone clock blocks; the redstone_clock_card further down is a
     * separate item with its own class, not one of these BlockItems.
     */
    public static final DeferredItem<BlockItem> REDSTONE_CLOCK_T2 =
            ITEMS.register("redstone_clock_t2", () -> new BlockItem(ModBlocks.REDSTONE_CLOCK_T2.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> REDSTONE_CLOCK_T3 =
            ITEMS.register("redstone_clock_t3", () -> new BlockItem(ModBlocks.REDSTONE_CLOCK_T3.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> REDSTONE_CLOCK_T4 =
            ITEMS.register("redstone_clock_t4", () -> new BlockItem(ModBlocks.REDSTONE_CLOCK_T4.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> REDSTONE_CLOCK_T5 =
            ITEMS.register("redstone_clock_t5", () -> new BlockItem(ModBlocks.REDSTONE_CLOCK_T5.get(), new Item.Properties()));

    /** One import-bus item per tier. */
    public static final DeferredItem<BlockItem> IMPORT_BUS_T1 =
            ITEMS.register("import_bus_t1", () -> new BlockItem(ModBlocks.IMPORT_BUS_T1.get(), new Item.Properties()));
    /**
     * The item import, export, repair and storage buses each get their own five tiers. The fluid
     * buses further down are separate registrations with their own blocks, not channel variants
     * the way cables are.
     */
    public static final DeferredItem<BlockItem> IMPORT_BUS_T2 =
            ITEMS.register("import_bus_t2", () -> new BlockItem(ModBlocks.IMPORT_BUS_T2.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> IMPORT_BUS_T3 =
            ITEMS.register("import_bus_t3", () -> new BlockItem(ModBlocks.IMPORT_BUS_T3.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> IMPORT_BUS_T4 =
            ITEMS.register("import_bus_t4", () -> new BlockItem(ModBlocks.IMPORT_BUS_T4.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> IMPORT_BUS_T5 =
            ITEMS.register("import_bus_t5", () -> new BlockItem(ModBlocks.IMPORT_BUS_T5.get(), new Item.Properties()));

    /** One export-bus item per tier. */
    public static final DeferredItem<BlockItem> EXPORT_BUS_T1 =
            ITEMS.register("export_bus_t1", () -> new BlockItem(ModBlocks.EXPORT_BUS_T1.get(), new Item.Properties()));
    /**
     * Export bus tiers pair with ModBlocks.EXPORT_BUS_T1 to T5 in the same order as their ids.
     */
    public static final DeferredItem<BlockItem> EXPORT_BUS_T2 =
            ITEMS.register("export_bus_t2", () -> new BlockItem(ModBlocks.EXPORT_BUS_T2.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> EXPORT_BUS_T3 =
            ITEMS.register("export_bus_t3", () -> new BlockItem(ModBlocks.EXPORT_BUS_T3.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> EXPORT_BUS_T4 =
            ITEMS.register("export_bus_t4", () -> new BlockItem(ModBlocks.EXPORT_BUS_T4.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> EXPORT_BUS_T5 =
            ITEMS.register("export_bus_t5", () -> new BlockItem(ModBlocks.EXPORT_BUS_T5.get(), new Item.Properties()));

    /** One repair-bus item per tier. */
    public static final DeferredItem<BlockItem> REPAIR_BUS_T1 =
            ITEMS.register("repair_bus_t1", () -> new BlockItem(ModBlocks.REPAIR_BUS_T1.get(), new Item.Properties()));
    /**
     * Repair bus items add nothing beyond the wrapped block and the default properties.
     */
    public static final DeferredItem<BlockItem> REPAIR_BUS_T2 =
            ITEMS.register("repair_bus_t2", () -> new BlockItem(ModBlocks.REPAIR_BUS_T2.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> REPAIR_BUS_T3 =
            ITEMS.register("repair_bus_t3", () -> new BlockItem(ModBlocks.REPAIR_BUS_T3.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> REPAIR_BUS_T4 =
            ITEMS.register("repair_bus_t4", () -> new BlockItem(ModBlocks.REPAIR_BUS_T4.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> REPAIR_BUS_T5 =
            ITEMS.register("repair_bus_t5", () -> new BlockItem(ModBlocks.REPAIR_BUS_T5.get(), new Item.Properties()));

    /** One storage-bus item per tier. */
    public static final DeferredItem<BlockItem> STORAGE_BUS_T1 =
            ITEMS.register("storage_bus_t1", () -> new BlockItem(ModBlocks.STORAGE_BUS_T1.get(), new Item.Properties()));
    /**
     * Storage bus tiers follow the same pattern; the tier lives only in which block each item
     * places.
     */
    public static final DeferredItem<BlockItem> STORAGE_BUS_T2 =
            ITEMS.register("storage_bus_t2", () -> new BlockItem(ModBlocks.STORAGE_BUS_T2.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> STORAGE_BUS_T3 =
            ITEMS.register("storage_bus_t3", () -> new BlockItem(ModBlocks.STORAGE_BUS_T3.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> STORAGE_BUS_T4 =
            ITEMS.register("storage_bus_t4", () -> new BlockItem(ModBlocks.STORAGE_BUS_T4.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> STORAGE_BUS_T5 =
            ITEMS.register("storage_bus_t5", () -> new BlockItem(ModBlocks.STORAGE_BUS_T5.get(), new Item.Properties()));

    /** One suction-plane item per tier. */
    public static final DeferredItem<BlockItem> SUCTION_PLANE_T1 =
            ITEMS.register("suction_plane_t1", () -> new BlockItem(ModBlocks.SUCTION_PLANE_T1.get(), new Item.Properties()));
    /**
     * Suction plane tiers wrap ModBlocks.SUCTION_PLANE_T1 to T5.
     */
    public static final DeferredItem<BlockItem> SUCTION_PLANE_T2 =
            ITEMS.register("suction_plane_t2", () -> new BlockItem(ModBlocks.SUCTION_PLANE_T2.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> SUCTION_PLANE_T3 =
            ITEMS.register("suction_plane_t3", () -> new BlockItem(ModBlocks.SUCTION_PLANE_T3.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> SUCTION_PLANE_T4 =
            ITEMS.register("suction_plane_t4", () -> new BlockItem(ModBlocks.SUCTION_PLANE_T4.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> SUCTION_PLANE_T5 =
            ITEMS.register("suction_plane_t5", () -> new BlockItem(ModBlocks.SUCTION_PLANE_T5.get(), new Item.Properties()));

    /** One formation-plane item per tier. */
    public static final DeferredItem<BlockItem> FORMATION_PLANE_T1 =
            ITEMS.register("formation_plane_t1", () -> new BlockItem(ModBlocks.FORMATION_PLANE_T1.get(), new Item.Properties()));
    /**
     * Formation plane tiers wrap ModBlocks.FORMATION_PLANE_T1 to T5 with default properties.
     */
    public static final DeferredItem<BlockItem> FORMATION_PLANE_T2 =
            ITEMS.register("formation_plane_t2", () -> new BlockItem(ModBlocks.FORMATION_PLANE_T2.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> FORMATION_PLANE_T3 =
            ITEMS.register("formation_plane_t3", () -> new BlockItem(ModBlocks.FORMATION_PLANE_T3.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> FORMATION_PLANE_T4 =
            ITEMS.register("formation_plane_t4", () -> new BlockItem(ModBlocks.FORMATION_PLANE_T4.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> FORMATION_PLANE_T5 =
            ITEMS.register("formation_plane_t5", () -> new BlockItem(ModBlocks.FORMATION_PLANE_T5.get(), new Item.Properties()));

    /** Fluid import and export buses, one item per tier each. */
    public static final DeferredItem<BlockItem> FLUID_IMPORT_BUS_T1 =
            ITEMS.register("fluid_import_bus_t1", () -> new BlockItem(ModBlocks.FLUID_IMPORT_BUS_T1.get(), new Item.Properties()));
    /**
     * The fluid import bus ids carry a fluid_ prefix, so they cannot clash with import_bus_tN in
     * the shared register.
     */
    public static final DeferredItem<BlockItem> FLUID_IMPORT_BUS_T2 =
            ITEMS.register("fluid_import_bus_t2", () -> new BlockItem(ModBlocks.FLUID_IMPORT_BUS_T2.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> FLUID_IMPORT_BUS_T3 =
            ITEMS.register("fluid_import_bus_t3", () -> new BlockItem(ModBlocks.FLUID_IMPORT_BUS_T3.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> FLUID_IMPORT_BUS_T4 =
            ITEMS.register("fluid_import_bus_t4", () -> new BlockItem(ModBlocks.FLUID_IMPORT_BUS_T4.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> FLUID_IMPORT_BUS_T5 =
            ITEMS.register("fluid_import_bus_t5", () -> new BlockItem(ModBlocks.FLUID_IMPORT_BUS_T5.get(), new Item.Properties()));

    /**
     * The fluid export buses share the doc comment and shape of the fluid import group above, with
     * five tiers of their own.
     */
    public static final DeferredItem<BlockItem> FLUID_EXPORT_BUS_T1 =
            ITEMS.register("fluid_export_bus_t1", () -> new BlockItem(ModBlocks.FLUID_EXPORT_BUS_T1.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> FLUID_EXPORT_BUS_T2 =
            ITEMS.register("fluid_export_bus_t2", () -> new BlockItem(ModBlocks.FLUID_EXPORT_BUS_T2.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> FLUID_EXPORT_BUS_T3 =
            ITEMS.register("fluid_export_bus_t3", () -> new BlockItem(ModBlocks.FLUID_EXPORT_BUS_T3.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> FLUID_EXPORT_BUS_T4 =
            ITEMS.register("fluid_export_bus_t4", () -> new BlockItem(ModBlocks.FLUID_EXPORT_BUS_T4.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> FLUID_EXPORT_BUS_T5 =
            ITEMS.register("fluid_export_bus_t5", () -> new BlockItem(ModBlocks.FLUID_EXPORT_BUS_T5.get(), new Item.Properties()));

    /** Interface. */
    public static final DeferredItem<BlockItem> INTERFACE =
            ITEMS.register("interface", () -> new BlockItem(ModBlocks.INTERFACE.get(), new Item.Properties()));

    /** Security terminal. */
    public static final DeferredItem<BlockItem> SECURITY_TERMINAL =
            ITEMS.register("security_terminal", () -> new BlockItem(ModBlocks.SECURITY_TERMINAL.get(), new Item.Properties()));

    /** Level emitter. */
    public static final DeferredItem<BlockItem> LEVEL_EMITTER =
            ITEMS.register("level_emitter", () -> new BlockItem(ModBlocks.LEVEL_EMITTER.get(), new Item.Properties()));

    /** I/O port. */
    public static final DeferredItem<BlockItem> IO_PORT =
            ITEMS.register("io_port", () -> new BlockItem(ModBlocks.IO_PORT.get(), new Item.Properties()));

    /** Storage monitor. */
    public static final DeferredItem<BlockItem> STORAGE_MONITOR =
            ITEMS.register("storage_monitor", () -> new BlockItem(ModBlocks.STORAGE_MONITOR.get(), new Item.Properties()));

    /** Cell workbench. */
    public static final DeferredItem<BlockItem> CELL_WORKBENCH =
            ITEMS.register("cell_workbench", () -> new BlockItem(ModBlocks.CELL_WORKBENCH.get(), new Item.Properties()));

    /** Pattern encoder. */
    public static final DeferredItem<BlockItem> PATTERN_ENCODER =
            ITEMS.register("pattern_encoder", () -> new BlockItem(ModBlocks.PATTERN_ENCODER.get(), new Item.Properties()));

    /**
     * The pattern provider and crafting core exist only once, with no _tN suffix, like the
     * interface, terminal and port items before them.
     */
    public static final DeferredItem<BlockItem> PATTERN_PROVIDER =
            ITEMS.register("pattern_provider", () -> new BlockItem(ModBlocks.PATTERN_PROVIDER.get(), new Item.Properties()));
    /**
     * A single-tier BlockItem; ModBlocks.CRAFTING_CORE must be registered before this supplier
     * runs.
     */
    public static final DeferredItem<BlockItem> CRAFTING_CORE =
            ITEMS.register("crafting_core", () -> new BlockItem(ModBlocks.CRAFTING_CORE.get(), new Item.Properties()));
    /** One assembler item per tier. */
    public static final DeferredItem<BlockItem> ASSEMBLER_T1 =
            ITEMS.register("assembler_t1", () -> new BlockItem(ModBlocks.ASSEMBLER_T1.get(), new Item.Properties()));
    /**
     * Assembler tiers pair with ModBlocks.ASSEMBLER_T1 to T5 in the usual order.
     */
    public static final DeferredItem<BlockItem> ASSEMBLER_T2 =
            ITEMS.register("assembler_t2", () -> new BlockItem(ModBlocks.ASSEMBLER_T2.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> ASSEMBLER_T3 =
            ITEMS.register("assembler_t3", () -> new BlockItem(ModBlocks.ASSEMBLER_T3.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> ASSEMBLER_T4 =
            ITEMS.register("assembler_t4", () -> new BlockItem(ModBlocks.ASSEMBLER_T4.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> ASSEMBLER_T5 =
            ITEMS.register("assembler_t5", () -> new BlockItem(ModBlocks.ASSEMBLER_T5.get(), new Item.Properties()));

    /** One craft-storage item per tier. */
    public static final DeferredItem<BlockItem> CRAFT_STORAGE_T1 =
            ITEMS.register("craft_storage_t1", () -> new BlockItem(ModBlocks.CRAFT_STORAGE_T1.get(), new Item.Properties()));
    /**
     * Craft storage tiers follow the same BlockItem shape as the assemblers.
     */
    public static final DeferredItem<BlockItem> CRAFT_STORAGE_T2 =
            ITEMS.register("craft_storage_t2", () -> new BlockItem(ModBlocks.CRAFT_STORAGE_T2.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> CRAFT_STORAGE_T3 =
            ITEMS.register("craft_storage_t3", () -> new BlockItem(ModBlocks.CRAFT_STORAGE_T3.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> CRAFT_STORAGE_T4 =
            ITEMS.register("craft_storage_t4", () -> new BlockItem(ModBlocks.CRAFT_STORAGE_T4.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> CRAFT_STORAGE_T5 =
            ITEMS.register("craft_storage_t5", () -> new BlockItem(ModBlocks.CRAFT_STORAGE_T5.get(), new Item.Properties()));

    /** Storage cards — one per capacity. */
    public static final DeferredItem<Item> CARD_1K =
            ITEMS.register("card_1k", () -> new de.dratalix.quantumstorage.item.StorageCardItem(new Item.Properties().stacksTo(1), 1024L));
    /**
     * Capacities grow fourfold per step: 1024, 4096, 16384, 65536, 262144, that is 1024 × 4^n for
     * n from 0 to 4. Each value equals the id's k number times 1024, so 4k gives 4096. stacksTo(1)
     * limits every stack to a single card.
     */
    public static final DeferredItem<Item> CARD_4K =
            ITEMS.register("card_4k", () -> new de.dratalix.quantumstorage.item.StorageCardItem(new Item.Properties().stacksTo(1), 4096L));
    /**
     * 16384 = 16 × 1024, the third step of the ×4 progression.
     */
    public static final DeferredItem<Item> CARD_16K =
            ITEMS.register("card_16k", () -> new de.dratalix.quantumstorage.item.StorageCardItem(new Item.Properties().stacksTo(1), 16384L));
    public static final DeferredItem<Item> CARD_64K =
            ITEMS.register("card_64k", () -> new de.dratalix.quantumstorage.item.StorageCardItem(new Item.Properties().stacksTo(1), 65536L));
    /**
     * 262144 = 256 × 1024, the largest item card capacity.
     */
    public static final DeferredItem<Item> CARD_256K =
            ITEMS.register("card_256k", () -> new de.dratalix.quantumstorage.item.StorageCardItem(new Item.Properties().stacksTo(1), 262144L));

    /** Fluid storage cards — one per capacity. */
    public static final DeferredItem<Item> FLUID_CARD_1K =
            ITEMS.register("fluid_card_1k", () -> new de.dratalix.quantumstorage.item.FluidCardItem(new Item.Properties().stacksTo(1), 16_000L));
    /**
     * Fluid card capacities use the same ×4 steps but start at 16_000: 16_000, 64_000, 256_000,
     * 1_024_000, 4_096_000. Each one is 16_000 times the k number, so 256k gives 16_000 × 256 =
     * 4_096_000. The L suffix makes each value a long literal.
     */
    public static final DeferredItem<Item> FLUID_CARD_4K =
            ITEMS.register("fluid_card_4k", () -> new de.dratalix.quantumstorage.item.FluidCardItem(new Item.Properties().stacksTo(1), 64_000L));
    public static final DeferredItem<Item> FLUID_CARD_16K =
            ITEMS.register("fluid_card_16k", () -> new de.dratalix.quantumstorage.item.FluidCardItem(new Item.Properties().stacksTo(1), 256_000L));
    public static final DeferredItem<Item> FLUID_CARD_64K =
            ITEMS.register("fluid_card_64k", () -> new de.dratalix.quantumstorage.item.FluidCardItem(new Item.Properties().stacksTo(1), 1_024_000L));
    /**
     * The top fluid capacity, 4_096_000, fits easily in an int as well, but it is passed as a long
     * like the others.
     */
    public static final DeferredItem<Item> FLUID_CARD_256K =
            ITEMS.register("fluid_card_256k", () -> new de.dratalix.quantumstorage.item.FluidCardItem(new Item.Properties().stacksTo(1), 4_096_000L));

    /** Upgrade cards — speed / filter / fuzzy / crafting / void. */
    public static final DeferredItem<Item> UPGRADE_SPEED =
            ITEMS.register("upgrade_speed", () -> new de.dratalix.quantumstorage.item.UpgradeCardItem(new Item.Properties(), de.dratalix.quantumstorage.item.UpgradeCardItem.Kind.SPEED));
    /**
     * The upgrade cards share UpgradeCardItem and differ only in the Kind constant. No stacksTo is
     * set, so unlike the storage cards they keep the default stack size.
     */
    public static final DeferredItem<Item> UPGRADE_FILTER =
            ITEMS.register("upgrade_filter", () -> new de.dratalix.quantumstorage.item.UpgradeCardItem(new Item.Properties(), de.dratalix.quantumstorage.item.UpgradeCardItem.Kind.FILTER));
    public static final DeferredItem<Item> UPGRADE_FUZZY =
            ITEMS.register("upgrade_fuzzy", () -> new de.dratalix.quantumstorage.item.UpgradeCardItem(new Item.Properties(), de.dratalix.quantumstorage.item.UpgradeCardItem.Kind.FUZZY));
    public static final DeferredItem<Item> UPGRADE_CRAFTING =
            ITEMS.register("upgrade_crafting", () -> new de.dratalix.quantumstorage.item.UpgradeCardItem(new Item.Properties(), de.dratalix.quantumstorage.item.UpgradeCardItem.Kind.CRAFTING));
    /**
     * VOID is the last of the five Kind constants registered here; each Kind gets exactly one
     * item.
     */
    public static final DeferredItem<Item> UPGRADE_VOID =
            ITEMS.register("upgrade_void", () -> new de.dratalix.quantumstorage.item.UpgradeCardItem(new Item.Properties(), de.dratalix.quantumstorage.item.UpgradeCardItem.Kind.VOID));

    /** Wireless point — one item per tier. */
    public static final DeferredItem<BlockItem> WIRELESS_POINT_T1 =
            ITEMS.register("wireless_point_t1", () -> new BlockItem(ModBlocks.WIRELESS_POINT_T1.get(), new Item.Properties()));
    /**
     * Wireless point tiers wrap ModBlocks.WIRELESS_POINT_T1 to T5 as plain BlockItems.
     */
    public static final DeferredItem<BlockItem> WIRELESS_POINT_T2 =
            ITEMS.register("wireless_point_t2", () -> new BlockItem(ModBlocks.WIRELESS_POINT_T2.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> WIRELESS_POINT_T3 =
            ITEMS.register("wireless_point_t3", () -> new BlockItem(ModBlocks.WIRELESS_POINT_T3.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> WIRELESS_POINT_T4 =
            ITEMS.register("wireless_point_t4", () -> new BlockItem(ModBlocks.WIRELESS_POINT_T4.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> WIRELESS_POINT_T5 =
            ITEMS.register("wireless_point_t5", () -> new BlockItem(ModBlocks.WIRELESS_POINT_T5.get(), new Item.Properties()));

    /**
     * The dimension point is a single, untiered block item next to the tiered wireless points.
     */
    public static final DeferredItem<BlockItem> DIMENSION_POINT =
            ITEMS.register("dimension_point", () -> new BlockItem(ModBlocks.DIMENSION_POINT.get(), new Item.Properties()));

    /** The wireless terminal. */
    public static final DeferredItem<Item> WIRELESS_TERMINAL =
            ITEMS.register("wireless_terminal", () -> new de.dratalix.quantumstorage.item.WirelessTerminalItem(new Item.Properties().stacksTo(1)));

    /** Redstone-clock card, stacks to 16. */
    public static final DeferredItem<Item> REDSTONE_CLOCK_CARD =
            ITEMS.register("redstone_clock_card", () -> new de.dratalix.quantumstorage.item.RedstoneClockCardItem(new Item.Properties().stacksTo(16)));

    /**
     * The wrench uses default properties, so it stacks to the default size, unlike the wireless
     * terminal, which stacks to 1.
     */
    public static final DeferredItem<Item> WRENCH = ITEMS.register("wrench",
            () -> new de.dratalix.quantumstorage.item.WrenchItem(new Item.Properties()));

    /** Pattern item. */
    public static final DeferredItem<Item> PATTERN = ITEMS.register("pattern",
            () -> new de.dratalix.quantumstorage.item.PatternItem(new Item.Properties()));

    /** One solar-panel item per tier. */
    public static final DeferredItem<BlockItem> SOLAR_PANEL_T1 =
            ITEMS.register("solar_panel_t1", () -> new BlockItem(ModBlocks.SOLAR_PANEL_T1.get(), new Item.Properties()));
    /**
     * Solar panel tiers wrap ModBlocks.SOLAR_PANEL_T1 to T5.
     */
    public static final DeferredItem<BlockItem> SOLAR_PANEL_T2 =
            ITEMS.register("solar_panel_t2", () -> new BlockItem(ModBlocks.SOLAR_PANEL_T2.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> SOLAR_PANEL_T3 =
            ITEMS.register("solar_panel_t3", () -> new BlockItem(ModBlocks.SOLAR_PANEL_T3.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> SOLAR_PANEL_T4 =
            ITEMS.register("solar_panel_t4", () -> new BlockItem(ModBlocks.SOLAR_PANEL_T4.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> SOLAR_PANEL_T5 =
            ITEMS.register("solar_panel_t5", () -> new BlockItem(ModBlocks.SOLAR_PANEL_T5.get(), new Item.Properties()));

    /** One burner item per tier. */
    public static final DeferredItem<BlockItem> BURNER_T1 =
            ITEMS.register("burner_t1", () -> new BlockItem(ModBlocks.BURNER_T1.get(), new Item.Properties()));
    /**
     * Burner tiers follow the same BlockItem shape.
     */
    public static final DeferredItem<BlockItem> BURNER_T2 =
            ITEMS.register("burner_t2", () -> new BlockItem(ModBlocks.BURNER_T2.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> BURNER_T3 =
            ITEMS.register("burner_t3", () -> new BlockItem(ModBlocks.BURNER_T3.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> BURNER_T4 =
            ITEMS.register("burner_t4", () -> new BlockItem(ModBlocks.BURNER_T4.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> BURNER_T5 =
            ITEMS.register("burner_t5", () -> new BlockItem(ModBlocks.BURNER_T5.get(), new Item.Properties()));

    /** One battery item per tier. */
    public static final DeferredItem<BlockItem> BATTERY_T1 =
            ITEMS.register("battery_t1", () -> new BlockItem(ModBlocks.BATTERY_T1.get(), new Item.Properties()));
    /**
     * Battery tiers wrap ModBlocks.BATTERY_T1 to T5 with default properties.
     */
    public static final DeferredItem<BlockItem> BATTERY_T2 =
            ITEMS.register("battery_t2", () -> new BlockItem(ModBlocks.BATTERY_T2.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> BATTERY_T3 =
            ITEMS.register("battery_t3", () -> new BlockItem(ModBlocks.BATTERY_T3.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> BATTERY_T4 =
            ITEMS.register("battery_t4", () -> new BlockItem(ModBlocks.BATTERY_T4.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> BATTERY_T5 =
            ITEMS.register("battery_t5", () -> new BlockItem(ModBlocks.BATTERY_T5.get(), new Item.Properties()));

    /** Ore block items. */
    public static final DeferredItem<BlockItem> SILIKA_ORE =
            ITEMS.register("silika_ore", () -> new BlockItem(ModBlocks.SILIKA_ORE.get(), new Item.Properties()));
    /**
     * Titanit, voltit and quantit each have a stone and a deepslate ore item, while silika has
     * only one. All of them are plain BlockItems.
     */
    public static final DeferredItem<BlockItem> TITANIT_ORE =
            ITEMS.register("titanit_ore", () -> new BlockItem(ModBlocks.TITANIT_ORE.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> DEEPSLATE_TITANIT_ORE =
            ITEMS.register("deepslate_titanit_ore", () -> new BlockItem(ModBlocks.DEEPSLATE_TITANIT_ORE.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> VOLTIT_ORE =
            ITEMS.register("voltit_ore", () -> new BlockItem(ModBlocks.VOLTIT_ORE.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> DEEPSLATE_VOLTIT_ORE =
            ITEMS.register("deepslate_voltit_ore", () -> new BlockItem(ModBlocks.DEEPSLATE_VOLTIT_ORE.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> QUANTIT_ORE =
            ITEMS.register("quantit_ore", () -> new BlockItem(ModBlocks.QUANTIT_ORE.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> DEEPSLATE_QUANTIT_ORE =
            ITEMS.register("deepslate_quantit_ore", () -> new BlockItem(ModBlocks.DEEPSLATE_QUANTIT_ORE.get(), new Item.Properties()));

    /** Raw materials. */
    public static final DeferredItem<Item> RAW_TITANIT =
            ITEMS.register("raw_titanit", () -> new Item(new Item.Properties()));
    /**
     * The raw materials, dusts, ingots, refined materials and processors are bare Item instances
     * with no custom class, so they carry no behaviour beyond that of a vanilla item.
     */
    public static final DeferredItem<Item> RAW_VOLTIT =
            ITEMS.register("raw_voltit", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> QUANTIT_CRYSTAL =
            ITEMS.register("quantit_crystal", () -> new Item(new Item.Properties()));

    /** Dusts. */
    public static final DeferredItem<Item> SILIKA_DUST =
            ITEMS.register("silika_dust", () -> new Item(new Item.Properties()));
    /**
     * Iron, gold and copper dusts are registered in this mod's namespace, so their ids are
     * tq_storage:iron_dust and so on, not vanilla ids.
     */
    public static final DeferredItem<Item> IRON_DUST =
            ITEMS.register("iron_dust", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> GOLD_DUST =
            ITEMS.register("gold_dust", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> COPPER_DUST =
            ITEMS.register("copper_dust", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> TITANIT_DUST =
            ITEMS.register("titanit_dust", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> VOLTIT_DUST =
            ITEMS.register("voltit_dust", () -> new Item(new Item.Properties()));
    /**
     * The crushed quantit id does not use the _dust suffix of its neighbours; its field name
     * matches it exactly.
     */
    public static final DeferredItem<Item> CRUSHED_QUANTIT =
            ITEMS.register("crushed_quantit", () -> new Item(new Item.Properties()));

    /** Tier cards for tiers 2 to 5. */
    public static final DeferredItem<Item> TIER_CARD_2 =
            ITEMS.register("tier_card_2", () -> new de.dratalix.quantumstorage.item.TierCardItem(new Item.Properties(), 2));
    /**
     * No tier_card_1 exists. The integer given to TierCardItem equals the id suffix, 2 to 5.
     */
    public static final DeferredItem<Item> TIER_CARD_3 =
            ITEMS.register("tier_card_3", () -> new de.dratalix.quantumstorage.item.TierCardItem(new Item.Properties(), 3));
    public static final DeferredItem<Item> TIER_CARD_4 =
            ITEMS.register("tier_card_4", () -> new de.dratalix.quantumstorage.item.TierCardItem(new Item.Properties(), 4));
    /**
     * 5 is the highest tier card, matching the five tiers used by the block items above.
     */
    public static final DeferredItem<Item> TIER_CARD_5 =
            ITEMS.register("tier_card_5", () -> new de.dratalix.quantumstorage.item.TierCardItem(new Item.Properties(), 5));

    /** Muffle card. */
    public static final DeferredItem<Item> MUFFLE_CARD =
            ITEMS.register("muffle_card", () -> new de.dratalix.quantumstorage.item.MuffleCardItem(new Item.Properties()));

    /**
     * The handbook is limited to one per stack, like the wireless terminal and the storage cards.
     */
    public static final DeferredItem<Item> HANDBOOK =
            ITEMS.register("handbook", () -> new de.dratalix.quantumstorage.item.HandbookItem(new Item.Properties().stacksTo(1)));

    /** Ingots. */
    public static final DeferredItem<Item> TITANIT_INGOT =
            ITEMS.register("titanit_ingot", () -> new Item(new Item.Properties()));
    /**
     * Ingots are plain items, registered after the handbook but grouped by their doc comment;
     * where a field sits in the file only affects its initialization order.
     */
    public static final DeferredItem<Item> VOLTIT_INGOT =
            ITEMS.register("voltit_ingot", () -> new Item(new Item.Properties()));
    /** Refined crafting materials. */
    public static final DeferredItem<Item> PURE_QUANTIT =
            ITEMS.register("pure_quantit", () -> new Item(new Item.Properties()));
    /**
     * Silicon and silicate glass are plain items under this namespace.
     */
    public static final DeferredItem<Item> SILICON =
            ITEMS.register("silicon", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> SILICATE_GLASS =
            ITEMS.register("silicate_glass", () -> new Item(new Item.Properties()));

    /** Circuit board and processors. */
    public static final DeferredItem<Item> CIRCUIT_BOARD =
            ITEMS.register("circuit_board", () -> new Item(new Item.Properties()));
    /**
     * The processors, like the circuit board, are plain items with default properties.
     */
    public static final DeferredItem<Item> LOGIC_PROCESSOR =
            ITEMS.register("logic_processor", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> ENGINEERING_PROCESSOR =
            ITEMS.register("engineering_processor", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> CALCULATION_PROCESSOR =
            ITEMS.register("calculation_processor", () -> new Item(new Item.Properties()));
}
