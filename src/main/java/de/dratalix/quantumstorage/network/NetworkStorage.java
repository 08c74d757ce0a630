package de.dratalix.quantumstorage.network;

import de.dratalix.quantumstorage.api.storage.StorageKey;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Duenne Fassade ueber den {@link NetworkManager}: Einfuegen und Entnehmen am
 * Netz hinter einer Position; die eigentliche Arbeit liegt in {@link StorageNetwork}.
 */
public final class NetworkStorage {

    private NetworkStorage() {
    }

    /**
     * Das Netz hinter einer Position — oder {@code null} auf dem Client oder ohne
     * Position.
     */
    public static StorageNetwork networkAt(Level level, BlockPos pos) {
        // Same checks as in NetworkManager, so the facade returns null before touching the
        // manager.
        if (level == null || level.isClientSide() || pos == null) return null; // logische Seite
        return NetworkManager.networkAt(level, pos);
    }

    // ----------------------------------------------------------------------------
    //  Fassade
    // ----------------------------------------------------------------------------

    /** Stack ins Netz einlegen; Rueckgabe = Rest (nicht passender Teil), ohne Netz der ganze Stack. */
    public static ItemStack insert(Level level, BlockPos pos, ItemStack stack) {
        StorageNetwork n = networkAt(level, pos);
        // Without a network the whole stack comes back unchanged, and the caller keeps it.
        return n == null ? stack : n.insert(stack);
    }

    /** Aus dem Netz nehmen; Rueckgabe = tatsaechlich gezogener Stack. */
    public static ItemStack extract(Level level, BlockPos pos, StorageKey key, int amount) {
        StorageNetwork n = networkAt(level, pos);
        // Without a network the result is ItemStack.EMPTY, never null.
        return n == null ? ItemStack.EMPTY : n.extract(key, amount);
    }
}
