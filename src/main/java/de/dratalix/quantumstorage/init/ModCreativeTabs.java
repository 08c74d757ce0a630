/*
 * Registers one creative-mode tab in the "tq_storage" namespace and fills it from a single display
 * lambda that pushes the listed items into the tab output in a fixed order. The tab builder sits
 * inside a supplier, so the tab object is only built when the registry event runs. The display
 * lambda runs later still, whenever the game rebuilds tab contents, and by then the item holders
 * it calls get() on are resolved. Items are grouped under the German section comments, and most
 * families are listed from T1 up to T5.
 */
package de.dratalix.quantumstorage.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds only static registration state and is never instantiated. Its register has to be attached
 * to the mod event bus before registration, or the tab never exists.
 */
public class ModCreativeTabs {

    /**
     * Deferred register for creative tabs; the namespace "tq_storage" plus the name below gives
     * the tab id tq_storage:tq_storage_tab.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "tq_storage");

    /**
     * The title comes from the translation key creativetab.tq_storage, so without a language entry
     * the raw key is shown. The icon is a supplier that is only evaluated when the icon is needed,
     * so it can point at an item holder that is not yet resolved when the builder runs. Each
     * accept adds one stack of count one, and the call order is the order shown in the tab. The
     * vanilla builder throws if the same item is added twice, so each item may appear only once in
     * this lambda.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> QUANTUM_TAB =
            CREATIVE_MODE_TABS.register("tq_storage_tab", () -> CreativeModeTab.builder()
                    .title(Component.translatable("creativetab.tq_storage"))
                    .icon(() -> new ItemStack(ModItems.CONTROLLER_T5.get()))
                    .displayItems((parameters, output) -> {
                        // Erze
                        output.accept(ModItems.SILIKA_ORE.get());
                        // Each stone-variant ore is followed directly by its deepslate form.
                        // Silika is the only ore listed without a deepslate variant.
                        output.accept(ModItems.TITANIT_ORE.get());
                        output.accept(ModItems.DEEPSLATE_TITANIT_ORE.get());
                        output.accept(ModItems.VOLTIT_ORE.get());
                        output.accept(ModItems.DEEPSLATE_VOLTIT_ORE.get());
                        output.accept(ModItems.QUANTIT_ORE.get());
                        output.accept(ModItems.DEEPSLATE_QUANTIT_ORE.get());

                        // Rohstoffe / Mahlen
                        output.accept(ModItems.RAW_TITANIT.get());
                        // Raw materials and the crystal come first, then the dusts. The iron, gold
                        // and copper dusts sit between the silika and titanit dusts, and crushed
                        // quantit closes the group.
                        output.accept(ModItems.RAW_VOLTIT.get());
                        output.accept(ModItems.QUANTIT_CRYSTAL.get());
                        output.accept(ModItems.SILIKA_DUST.get());
                        output.accept(ModItems.IRON_DUST.get());
                        output.accept(ModItems.GOLD_DUST.get());
                        output.accept(ModItems.COPPER_DUST.get());
                        output.accept(ModItems.TITANIT_DUST.get());
                        output.accept(ModItems.VOLTIT_DUST.get());
                        output.accept(ModItems.CRUSHED_QUANTIT.get());

                        // Karten
                        output.accept(ModItems.TIER_CARD_2.get());
                        // The tier cards start at 2, so no tier-1 card is added to the tab. The
                        // handbook is placed inside this card group rather than in a section of
                        // its own.
                        output.accept(ModItems.TIER_CARD_3.get());
                        output.accept(ModItems.TIER_CARD_4.get());
                        output.accept(ModItems.TIER_CARD_5.get());
                        output.accept(ModItems.MUFFLE_CARD.get());
                        output.accept(ModItems.HANDBOOK.get());

                        // Materialien
                        output.accept(ModItems.TITANIT_INGOT.get());
                        // Ingots and refined materials come first, and the three processor items
                        // close the group in a fixed order.
                        output.accept(ModItems.VOLTIT_INGOT.get());
                        output.accept(ModItems.PURE_QUANTIT.get());
                        output.accept(ModItems.SILICON.get());
                        output.accept(ModItems.SILICATE_GLASS.get());
                        output.accept(ModItems.CIRCUIT_BOARD.get());
                        output.accept(ModItems.LOGIC_PROCESSOR.get());
                        output.accept(ModItems.ENGINEERING_PROCESSOR.get());
                        output.accept(ModItems.CALCULATION_PROCESSOR.get());

                        // Solarpanels
                        output.accept(ModItems.SOLAR_PANEL_T1.get());
                        // From here on most families are runs of five contiguous entries, T1
                        // through T5, so the tiers of one family sit side by side in the tab.
                        output.accept(ModItems.SOLAR_PANEL_T2.get());
                        output.accept(ModItems.SOLAR_PANEL_T3.get());
                        output.accept(ModItems.SOLAR_PANEL_T4.get());
                        output.accept(ModItems.SOLAR_PANEL_T5.get());

                        // Brenner
                        output.accept(ModItems.BURNER_T1.get());
                        // Burners follow the same five-tier layout; adding a sixth tier means
                        // adding another accept right after the T5 entry to keep the run
                        // contiguous.
                        output.accept(ModItems.BURNER_T2.get());
                        output.accept(ModItems.BURNER_T3.get());
                        output.accept(ModItems.BURNER_T4.get());
                        output.accept(ModItems.BURNER_T5.get());

                        // Batterien
                        output.accept(ModItems.BATTERY_T1.get());
                        // Batteries again run T1 to T5, directly after the burners.
                        output.accept(ModItems.BATTERY_T2.get());
                        output.accept(ModItems.BATTERY_T3.get());
                        output.accept(ModItems.BATTERY_T4.get());
                        output.accept(ModItems.BATTERY_T5.get());

                        // Kabel und Tanks
                        output.accept(ModItems.QUANTUM_CABLE.get());
                        // Quantum cable has no tier suffix and comes before the tiered power and
                        // fluid cable runs. The five tank tiers follow under the same heading.
                        output.accept(ModItems.POWER_CABLE_T1.get());
                        output.accept(ModItems.POWER_CABLE_T2.get());
                        output.accept(ModItems.POWER_CABLE_T3.get());
                        output.accept(ModItems.POWER_CABLE_T4.get());
                        output.accept(ModItems.POWER_CABLE_T5.get());
                        output.accept(ModItems.FLUID_CABLE_T1.get());
                        output.accept(ModItems.FLUID_CABLE_T2.get());
                        output.accept(ModItems.FLUID_CABLE_T3.get());
                        output.accept(ModItems.FLUID_CABLE_T4.get());
                        output.accept(ModItems.FLUID_CABLE_T5.get());
                        output.accept(ModItems.QUANTUM_TANK_T1.get());
                        output.accept(ModItems.QUANTUM_TANK_T2.get());
                        output.accept(ModItems.QUANTUM_TANK_T3.get());
                        output.accept(ModItems.QUANTUM_TANK_T4.get());
                        output.accept(ModItems.QUANTUM_TANK_T5.get());

                        // Schmelzer und Pressen
                        output.accept(ModItems.QUANTUM_SMELTER_T1.get());
                        // Smelters and presses each run T1 to T5. The controllers come after them
                        // without a heading of their own.
                        output.accept(ModItems.QUANTUM_SMELTER_T2.get());
                        output.accept(ModItems.QUANTUM_SMELTER_T3.get());
                        output.accept(ModItems.QUANTUM_SMELTER_T4.get());
                        output.accept(ModItems.QUANTUM_SMELTER_T5.get());
                        output.accept(ModItems.QUANTUM_PRESS_T1.get());
                        output.accept(ModItems.QUANTUM_PRESS_T2.get());
                        output.accept(ModItems.QUANTUM_PRESS_T3.get());
                        output.accept(ModItems.QUANTUM_PRESS_T4.get());
                        output.accept(ModItems.QUANTUM_PRESS_T5.get());

                        output.accept(ModItems.CONTROLLER_T1.get());
                        output.accept(ModItems.CONTROLLER_T2.get());
                        output.accept(ModItems.CONTROLLER_T3.get());
                        output.accept(ModItems.CONTROLLER_T4.get());
                        // CONTROLLER_T5 is also the tab icon, so renaming or removing this item
                        // also requires changing the icon supplier above.
                        output.accept(ModItems.CONTROLLER_T5.get());

                        // Speicherung
                        output.accept(ModItems.DRIVE_RACK_T1.get());
                        // Drive racks and access terminals make up the storage section, five tiers
                        // each.
                        output.accept(ModItems.DRIVE_RACK_T2.get());
                        output.accept(ModItems.DRIVE_RACK_T3.get());
                        output.accept(ModItems.DRIVE_RACK_T4.get());
                        output.accept(ModItems.DRIVE_RACK_T5.get());
                        output.accept(ModItems.ACCESS_TERMINAL_T1.get());
                        output.accept(ModItems.ACCESS_TERMINAL_T2.get());
                        output.accept(ModItems.ACCESS_TERMINAL_T3.get());
                        output.accept(ModItems.ACCESS_TERMINAL_T4.get());
                        output.accept(ModItems.ACCESS_TERMINAL_T5.get());

                        // Redstone-Clock
                        output.accept(ModItems.REDSTONE_CLOCK_T1.get());
                        // The redstone clock blocks appear here, while the redstone clock card is
                        // listed much later among the storage cards.
                        output.accept(ModItems.REDSTONE_CLOCK_T2.get());
                        output.accept(ModItems.REDSTONE_CLOCK_T3.get());
                        output.accept(ModItems.REDSTONE_CLOCK_T4.get());
                        output.accept(ModItems.REDSTONE_CLOCK_T5.get());

                        // I/O-Busse
                        output.accept(ModItems.IMPORT_BUS_T1.get());
                        // Import buses come before export buses, and both run T1 to T5.
                        output.accept(ModItems.IMPORT_BUS_T2.get());
                        output.accept(ModItems.IMPORT_BUS_T3.get());
                        output.accept(ModItems.IMPORT_BUS_T4.get());
                        output.accept(ModItems.IMPORT_BUS_T5.get());
                        output.accept(ModItems.EXPORT_BUS_T1.get());
                        output.accept(ModItems.EXPORT_BUS_T2.get());
                        output.accept(ModItems.EXPORT_BUS_T3.get());
                        output.accept(ModItems.EXPORT_BUS_T4.get());
                        output.accept(ModItems.EXPORT_BUS_T5.get());

                        // Reparatur-Bus
                        output.accept(ModItems.REPAIR_BUS_T1.get());
                        // The repair bus and storage bus are separate five-tier runs, each under
                        // its own heading.
                        output.accept(ModItems.REPAIR_BUS_T2.get());
                        output.accept(ModItems.REPAIR_BUS_T3.get());
                        output.accept(ModItems.REPAIR_BUS_T4.get());
                        output.accept(ModItems.REPAIR_BUS_T5.get());

                        // Storage-Bus
                        output.accept(ModItems.STORAGE_BUS_T1.get());
                        output.accept(ModItems.STORAGE_BUS_T2.get());
                        output.accept(ModItems.STORAGE_BUS_T3.get());
                        output.accept(ModItems.STORAGE_BUS_T4.get());
                        output.accept(ModItems.STORAGE_BUS_T5.get());

                        // Saug- und Formationsebenen
                        output.accept(ModItems.SUCTION_PLANE_T1.get());
                        // Suction planes come before formation planes, five tiers each.
                        output.accept(ModItems.SUCTION_PLANE_T2.get());
                        output.accept(ModItems.SUCTION_PLANE_T3.get());
                        output.accept(ModItems.SUCTION_PLANE_T4.get());
                        output.accept(ModItems.SUCTION_PLANE_T5.get());
                        output.accept(ModItems.FORMATION_PLANE_T1.get());
                        output.accept(ModItems.FORMATION_PLANE_T2.get());
                        output.accept(ModItems.FORMATION_PLANE_T3.get());
                        output.accept(ModItems.FORMATION_PLANE_T4.get());
                        output.accept(ModItems.FORMATION_PLANE_T5.get());

                        // Fluid-Busse und Wireless
                        output.accept(ModItems.FLUID_IMPORT_BUS_T1.get());
                        // Fluid import buses, then fluid export buses, then the wireless points,
                        // each a five-tier run.
                        output.accept(ModItems.FLUID_IMPORT_BUS_T2.get());
                        output.accept(ModItems.FLUID_IMPORT_BUS_T3.get());
                        output.accept(ModItems.FLUID_IMPORT_BUS_T4.get());
                        output.accept(ModItems.FLUID_IMPORT_BUS_T5.get());
                        output.accept(ModItems.FLUID_EXPORT_BUS_T1.get());
                        output.accept(ModItems.FLUID_EXPORT_BUS_T2.get());
                        output.accept(ModItems.FLUID_EXPORT_BUS_T3.get());
                        output.accept(ModItems.FLUID_EXPORT_BUS_T4.get());
                        output.accept(ModItems.FLUID_EXPORT_BUS_T5.get());
                        output.accept(ModItems.WIRELESS_POINT_T1.get());
                        output.accept(ModItems.WIRELESS_POINT_T2.get());
                        output.accept(ModItems.WIRELESS_POINT_T3.get());
                        output.accept(ModItems.WIRELESS_POINT_T4.get());
                        output.accept(ModItems.WIRELESS_POINT_T5.get());
                        // The dimension point and wireless terminal have no tiers and close the
                        // wireless group after the five wireless point tiers.
                        output.accept(ModItems.DIMENSION_POINT.get());
                        output.accept(ModItems.WIRELESS_TERMINAL.get());

                        // Spezialbloecke: Interface, Sicherheit, Levelemitter, I/O-Port
                        output.accept(ModItems.INTERFACE.get());
                        // These four blocks have no tiers. The storage monitor after them stands
                        // alone under its own heading.
                        output.accept(ModItems.SECURITY_TERMINAL.get());
                        output.accept(ModItems.LEVEL_EMITTER.get());
                        output.accept(ModItems.IO_PORT.get());

                        // Spezial
                        output.accept(ModItems.STORAGE_MONITOR.get());

                        // Autocrafting
                        output.accept(ModItems.CELL_WORKBENCH.get());
                        // The untiered autocrafting blocks (workbench, encoder, provider, core)
                        // come before the tiered assembler and craft storage runs.
                        output.accept(ModItems.PATTERN_ENCODER.get());
                        output.accept(ModItems.PATTERN_PROVIDER.get());
                        output.accept(ModItems.CRAFTING_CORE.get());
                        output.accept(ModItems.ASSEMBLER_T1.get());
                        output.accept(ModItems.ASSEMBLER_T2.get());
                        output.accept(ModItems.ASSEMBLER_T3.get());
                        output.accept(ModItems.ASSEMBLER_T4.get());
                        output.accept(ModItems.ASSEMBLER_T5.get());
                        output.accept(ModItems.CRAFT_STORAGE_T1.get());
                        output.accept(ModItems.CRAFT_STORAGE_T2.get());
                        output.accept(ModItems.CRAFT_STORAGE_T3.get());
                        output.accept(ModItems.CRAFT_STORAGE_T4.get());
                        output.accept(ModItems.CRAFT_STORAGE_T5.get());

                        // Speicher-Karten
                        output.accept(ModItems.CARD_1K.get());
                        // The item and fluid storage cards use the suffixes 1K to 256K, each step
                        // four times the one before. The redstone clock card follows them rather
                        // than the redstone clock blocks.
                        output.accept(ModItems.CARD_4K.get());
                        output.accept(ModItems.CARD_16K.get());
                        output.accept(ModItems.CARD_64K.get());
                        output.accept(ModItems.CARD_256K.get());
                        output.accept(ModItems.FLUID_CARD_1K.get());
                        output.accept(ModItems.FLUID_CARD_4K.get());
                        output.accept(ModItems.FLUID_CARD_16K.get());
                        output.accept(ModItems.FLUID_CARD_64K.get());
                        output.accept(ModItems.FLUID_CARD_256K.get());
                        output.accept(ModItems.REDSTONE_CLOCK_CARD.get());

                        // Werkzeug
                        output.accept(ModItems.WRENCH.get());

                        // Muster
                        output.accept(ModItems.PATTERN.get());

                        // Upgrade-Karten
                        output.accept(ModItems.UPGRADE_SPEED.get());
                        // The wrench and the pattern item above each have a one-item section. The
                        // upgrade cards are the last entries, so an accept added after this group
                        // shows up at the end of the tab.
                        output.accept(ModItems.UPGRADE_FILTER.get());
                        output.accept(ModItems.UPGRADE_FUZZY.get());
                        output.accept(ModItems.UPGRADE_CRAFTING.get());
                        output.accept(ModItems.UPGRADE_VOID.get());
                    }).build());
}
