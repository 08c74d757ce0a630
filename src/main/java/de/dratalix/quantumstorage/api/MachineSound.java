package de.dratalix.quantumstorage.api;

/**
 * Gemeinsamer Takt fuer die Arbeitsgeraeusche der Maschinen. Statt bei
 * jedem Tick erklingt ein Geraeusch nur in einem festen Takt je Maschine.
 */
public final class MachineSound {
    private MachineSound() {}

    public static final net.minecraft.sounds.SoundEvent SMELTER = net.minecraft.sounds.SoundEvents.BLASTFURNACE_FIRE_CRACKLE;
    public static final net.minecraft.sounds.SoundEvent PRESS   = net.minecraft.sounds.SoundEvents.GRINDSTONE_USE;
    public static final net.minecraft.sounds.SoundEvent BURNER  = net.minecraft.sounds.SoundEvents.FURNACE_FIRE_CRACKLE;
    public static final net.minecraft.sounds.SoundEvent CONTROLLER = net.minecraft.sounds.SoundEvents.BEACON_AMBIENT;

    /** Knopf-Klick beim Oeffnen eines Bildschirms. */
    public static final net.minecraft.sounds.SoundEvent UI_OPEN = net.minecraft.sounds.SoundEvents.STONE_BUTTON_CLICK_ON;

    /** Hebel-Klick fuer den Schraubenschluessel. */
    public static final net.minecraft.sounds.SoundEvent WRENCH = net.minecraft.sounds.SoundEvents.LEVER_CLICK;

    /** Woll-Geraeusch fuer die Daempfung. */
    public static final net.minecraft.sounds.SoundEvent MUFFLE = net.minecraft.sounds.SoundEvents.WOOL_PLACE;

    /** Takt je Maschine (Ticks). */
    public static final int TAKT_SMELTER = 40;      // alle 2,0 s
    public static final int TAKT_PRESS   = 50;      // alle 2,5 s
    public static final int TAKT_BURNER  = 60;      // alle 3,0 s

    /** Takt als lesbare Zeitspanne in Sekunden ("2,5" beim 50er-Takt) — fuer Anzeigen. */
    public static String taktSekunden(int taktTicks) {
        // 20 ticks make one second. The GERMANY locale writes a comma, so 50 ticks becomes "2,5".
        return String.format(java.util.Locale.GERMANY, "%.1f", taktTicks / 20.0D);
    }

    /**
     * Spielt das Geraeusch nur an jedem {@code every}-ten Tick dieser
     * Maschine. Die Phase haengt an der Position, damit nebeneinander
     * stehende Maschinen nicht im Gleichschritt knacken.
     *
     * @param muffle daempft den Ton (IMuffleable); bei Stufe 3 schweigt
     *               die Maschine ganz.
     */
    public static void atWork(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
                              net.minecraft.sounds.SoundEvent sound, int every,
                              float basisLautstaerke, float toene, int muffle) {
        if (level == null || level.isClientSide()) return;
        // Muffle level 3 gives a factor of 0, so the sound returns before playing. A base volume
        // of 0 silences it the same way.
        float vol = basisLautstaerke * IMuffleable.volumeFactor(muffle);
        if (vol <= 0f) return;
        // An interval of 0 or less counts as 1, meaning every tick, and avoids a modulo by zero.
        int takt = Math.max(1, every);
        // floorMod keeps the offset in [0, takt) even for negative packed positions. With takt 40
        // and asLong() = -3, the offset is 37.
        long versatz = Math.floorMod(pos.asLong(), takt);
        // The sound plays when time plus offset is a multiple of takt. With takt 40 and offset 37,
        // that is at ticks 3, 43, 83 and so on.
        if ((level.getGameTime() + versatz) % takt != 0L) return;
        // A null player means every player in range hears it.
        level.playSound(null, pos, sound, net.minecraft.sounds.SoundSource.BLOCKS,
                vol, toene);
    }

    /** Einzelnes Geraeusch — gedaempft wie jedes Geraeusch hier. */
    public static void once(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
                            net.minecraft.sounds.SoundEvent sound,
                            float basisLautstaerke, float toene, int muffle) {
        if (level == null || level.isClientSide()) return;
        float vol = basisLautstaerke * IMuffleable.volumeFactor(muffle);
        if (vol <= 0f) return;
        level.playSound(null, pos, sound, net.minecraft.sounds.SoundSource.BLOCKS, vol, toene);
    }
}
