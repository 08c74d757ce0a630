package de.dratalix.quantumstorage.api.crafting;

import de.dratalix.quantumstorage.api.storage.StorageKey;
import de.dratalix.quantumstorage.block.entity.CraftingCoreBlockEntity;
import de.dratalix.quantumstorage.network.StorageNetwork;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Vergibt einen Herstellungs-Auftrag an den ersten freien Handwerks-Kern im Netz.
 */
public final class CraftRequest {

    public static final int COOLDOWN_TICKS = 40;

    private CraftRequest() {}

    /** true: Auftrag an einen freien Kern vergeben. false: ungueltige Eingabe, das Netz
     *  kann die Sorte nicht herstellen, es gibt keinen freien Kern, diese Sorte wird
     *  schon gefertigt oder der Kern lehnt den Auftrag ab. */
    public static boolean order(final StorageNetwork network, final Level level,
                                final StorageKey key, final int amount) {
        if (network == null || level == null || key == null || amount <= 0
                || !network.canCraft(key)) return false;
        final List<BlockPos> cores = network.getCraftingCores();
        if (cores.isEmpty()) return false;
        CraftingCoreBlockEntity frei = null;
        for (int i = 0; i < cores.size(); i++) {
            if (level.getBlockEntity(cores.get(i))
                    instanceof CraftingCoreBlockEntity core) {
                // A busy core already making this sort rejects the whole order, even when another
                // core is free, so the loop checks every core before the free one is used.
                if (core.isBusy()) { if (key.equals(core.getTarget())) return false; }
                else if (frei == null) frei = core;
            }
        }
        // A null return from startJob means the core took the job; anything else counts as a
        // refusal.
        return frei != null && frei.startJob(key, amount) == null;
    }
}
