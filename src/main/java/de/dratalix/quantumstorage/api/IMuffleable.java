package de.dratalix.quantumstorage.api;

/**
 * Vertrag fuer alles, was sein Arbeitsgeraeusch daempfen kann.
 *
 * Vier Stufen: 0 (volle Lautstaerke) bis 3 (stumm). Die Stufe entspricht
 * der Zahl eingesetzter Daempfungskarten (ModItems.MUFFLE_CARD).
 */
public interface IMuffleable {

    /** 0 (voll) bis 3 (stumm). */
    int getMuffle();

    void setMuffle(int muffle);

    /** Hoechste Daempfungsstufe. */
    int MAX_MUFFLE = 3;

    /** Die Lautstaerke-Stufen: voll, halb, sehr leise, stumm. */
    static float volumeFactor(int muffle) {
        // The level is clamped first, so negative values play at full volume and anything above 3
        // is mute. For example, 5 becomes 3 and gives 0.0.
        return switch (Math.max(0, Math.min(MAX_MUFFLE, muffle))) {
            case 1 -> 0.5f;
            case 2 -> 0.2f;
            case 3 -> 0.0f; // stumm
            default -> 1.0f;
        };
    }

    /** Wie der Ton gerade behandelt wird — fuer Anzeigen. */
    static String describe(int muffle) {
        // The same clamp as volumeFactor, so the label always matches the volume actually used.
        return switch (Math.max(0, Math.min(MAX_MUFFLE, muffle))) {
            case 1 -> "gedaempft";
            case 2 -> "sehr leise";
            case 3 -> "stumm";
            default -> "volle Lautstaerke";
        };
    }

    /**
     * Beim Abbau der Maschine fallen die eingesetzten Karten heraus
     * (nur auf dem Server).
     */
    static void dropCards(net.minecraft.world.level.Level level,
                          net.minecraft.core.BlockPos pos,
                          net.minecraft.world.level.block.entity.BlockEntity be) {
        // Drops happen only on the server and only for a muffled machine. The stack size equals
        // the level, so level 2 drops two cards at the block centre (+0.5 on each axis).
        if (level == null || level.isClientSide()) return;
        if (!(be instanceof IMuffleable m)) return;
        int n = m.getMuffle();
        if (n <= 0) return;
        net.minecraft.world.Containers.dropItemStack(level,
                pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D,
                new net.minecraft.world.item.ItemStack(
                        de.dratalix.quantumstorage.init.ModItems.MUFFLE_CARD.get(), n));
    }
}
