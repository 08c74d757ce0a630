/*
 * Tells NeoForge's capability registration which energy, item and fluid handlers each block entity
 * type exposes on a given face. Most providers ask ISideConfigurable.allowed with a channel number
 * and return null for a blocked face, so neighbours see no capability there. The controller and
 * the interface ignore the face, and the cable gates by its active channels instead of side
 * configuration. The smelter and the press get a fresh side-bound item handler per query, while
 * the cable's item capability wraps the storage network at the cable's position.
 */
package de.dratalix.quantumstorage.init;

import de.dratalix.quantumstorage.api.ISideConfigurable;
import de.dratalix.quantumstorage.block.entity.PressItemHandler;
import de.dratalix.quantumstorage.block.entity.SmelterItemHandler;
import de.dratalix.quantumstorage.network.NetworkItemHandler;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/** Registriert die Fähigkeiten (Energie, Items, Fluids) für die Block-Entitäten. */
public final class ModCapabilities {

    /**
     * Only static registration code, so no instances.
     */
    private ModCapabilities() {}

    /** Kanal-Kennungen für die Seitenfreigabe über {@link ISideConfigurable#allowed}. */
    private static final int STROM = 2, ITEMS = 3, FLUID = 4;

    /**
     * All side-gated providers go through this one check, so the channel numbers STROM, ITEMS and
     * FLUID must match what ISideConfigurable.allowed expects.
     */
    private static boolean darf(BlockEntity be, Direction side, int was) {
        return ISideConfigurable.allowed(be, side, was);
    }

    /**
     * One block entity type may appear under several capabilities; the cable is registered for
     * energy, fluid and items, each gated by its own channel flag.
     */
    public static void register(RegisterCapabilitiesEvent event) {
        // Controller: Energie ohne Seitenprüfung.
        event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.CONTROLLER_BE.get(),
                (be, side) -> be.getEnergyStorage());
        // Solar panel, burner and battery share one pattern: energy is offered only on faces whose
        // energy channel is enabled.
        event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.SOLAR_PANEL_BE.get(),
                (be, side) -> darf(be, side, STROM) ? be.getEnergyStorage() : null);
        event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.BURNER_BE.get(),
                (be, side) -> darf(be, side, STROM) ? be.getEnergyStorage() : null);
        event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.BATTERY_BE.get(),
                (be, side) -> darf(be, side, STROM) ? be.getEnergyStorage() : null);
        // Quantenkabel: Strom- und Fluid-Leitung, je nach aktivem Kanal.
        event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.CABLE_BE.get(),
                (be, side) -> be.hasEnergyChannel() ? be.getEnergyStorage() : null);
        // The fluid capability depends only on the cable's fluid channel, so every face of a cable
        // answers alike.
        event.registerBlockEntity(
                Capabilities.FluidHandler.BLOCK,
                ModBlockEntities.CABLE_BE.get(),
                (be, side) -> be.hasFluidChannel() ? be.getFluidTank() : null);
        // Quantum-Schmelze: Energie und Items, je nach Seitenfreigabe.
        event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.SMELTER_BE.get(),
                (be, side) -> darf(be, side, STROM) ? be.getEnergyStorage() : null);
        // A new SmelterItemHandler is built on each query with the queried face, so the handler
        // knows which side it serves; nothing is cached between calls.
        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK,
                ModBlockEntities.SMELTER_BE.get(),
                (be, side) -> darf(be, side, ITEMS) ? new SmelterItemHandler(be, side) : null);
        // Quantum-Presse: Energie und Items, je nach Seitenfreigabe.
        event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.PRESS_BE.get(),
                (be, side) -> darf(be, side, STROM) ? be.getEnergyStorage() : null);
        // Mirrors the smelter: energy and a fresh face-bound item handler, each behind its own
        // side check.
        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK,
                ModBlockEntities.PRESS_BE.get(),
                (be, side) -> darf(be, side, ITEMS) ? new PressItemHandler(be, side) : null);
        // Tank: Fluids, je nach Seitenfreigabe.
        event.registerBlockEntity(
                Capabilities.FluidHandler.BLOCK,
                ModBlockEntities.TANK_BE.get(),
                (be, side) -> darf(be, side, FLUID) ? be.getFluidTank() : null);
        // Interface: Item-Zugriff über den eigenen Handler.
        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK,
                ModBlockEntities.INTERFACE_BE.get(),
                (be, side) -> be.itemHandler());
        // Kabel mit Item-Kanal: Item-Zugriff auf das Netz an der Kabelposition.
        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK,
                ModBlockEntities.CABLE_BE.get(),
                (be, side) -> be.hasItemChannel()
                        ? new NetworkItemHandler(be.getLevel(), be.getBlockPos())
                        : null);
    }
}
