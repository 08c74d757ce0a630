/*
 * Registers one placement modifier type, "erz_anzahl" in the "tq_storage" namespace, whose type
 * just returns OreCountPlacement's codec; OreCountPlacement.type() reads it back through
 * ERZ_ANZAHL.
 */
package de.dratalix.quantumstorage.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registriert den konfig-gesteuerten Erz-Placement-Modifier. */
public final class ModPlacements {

    private ModPlacements() {}

    /**
     * Entries are only created when this register's registry event runs, so the holder cannot be
     * resolved before then.
     */
    public static final DeferredRegister<PlacementModifierType<?>> PLACEMENTS =
            DeferredRegister.create(Registries.PLACEMENT_MODIFIER_TYPE, "tq_storage");

    /** Placement: "count" über die Erz-Konfig-Taste steuern. */
    public static final DeferredHolder<PlacementModifierType<?>, PlacementModifierType<OreCountPlacement>>
            ERZ_ANZAHL = PLACEMENTS.register("erz_anzahl", () -> () -> OreCountPlacement.CODEC);
}
