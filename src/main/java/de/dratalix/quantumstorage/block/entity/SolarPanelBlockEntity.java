package de.dratalix.quantumstorage.block.entity;

import de.dratalix.quantumstorage.api.ISideConfigurable;
import de.dratalix.quantumstorage.api.IStatusProvider;
import de.dratalix.quantumstorage.api.SideConfig;
import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.energy.GeneratorEnergy;
import de.dratalix.quantumstorage.init.ModBlockEntities;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * Solarpanel, <b>Generator</b> — er schiebt seinen Puffer aktiv an
 * Nachbarn (wie ein Akku), speist ansonsten nur in den Puffer.
 *
 * <p>Leistung haengt ab von:
 * <ul>
 *   <li>der Dimension — ohne Himmelslicht kein Strom;</li>
 *   <li>freier Himmel — ein blockierender Block ueber dem Panel nullt es;</li>
 *   <li>der Tag — kein Strom in der Nacht, langsamer Anlauf/Auslauf;</li>
 *   <li>Wetter — Regen daempft, Gewitter schluckt fast alles.</li>
 * </ul>
 *
 * <p>Der Puffer wird <b>mit horizontalen Nachbar-Panels ausgeglichen</b>.
 */
public class SolarPanelBlockEntity extends BlockEntity implements IStatusProvider, ISideConfigurable {

    private final SideConfig sides = new SideConfig();

    @Override
    public SideConfig getSideConfig() { return sides; }

    @Override
    public Component onWrenchAdjust(Direction side) {
        return ISideConfigurable.wrenchCycle(this, side,
                "Solarpanel T" + tier);
    }
    /** Alle so viele Ticks (20 t = 1 s) darf der Puffer im Feld ausgleichen. */
    private static final int SPREAD_INTERVAL = 2;
    /** Oberes Limit fuer die Feld-Suche. */
    private static final int FIELD_SCAN_LIMIT = 4096;

    private final int tier;
    private final GeneratorEnergy energy;

    /** Zaehlt Ticks bis zum naechsten Puffer-Ausgleich. */
    private int sinceSpread = 0;

    public SolarPanelBlockEntity(BlockPos pos, BlockState state, int tier) {
        super(ModBlockEntities.SOLAR_PANEL_BE.get(), pos, state);
        // The tier is clamped once here, and every later stats lookup uses this field, so an
        // out-of-range tier never reaches TierStats.solarOutput.
        this.tier = TierStats.clamp(tier);
        int out = TierStats.solarOutput(this.tier);
        // The buffer holds 1 200 ticks (60 s) of peak output, with a floor of 2 000 FE. For
        // example, 10 FE/t gives 12 000 FE and 1 FE/t gives the 2 000 FE floor.
        int cap = Math.max(2_000, out * 1_200);
        this.energy = new GeneratorEnergy(cap, cap);
    }

    public int getTier() { return tier; }

    public GeneratorEnergy getEnergyStorage() { return energy; }

    public static void serverTick(Level level, BlockPos pos, BlockState state,
            SolarPanelBlockEntity be) {
        // Generation runs first, so energy made this tick can already be pushed out in the same
        // tick. Field balancing runs after the push, every SPREAD_INTERVAL ticks.
        int before = be.energy.getEnergyStored();
        int produced = be.currentOutput(level, pos);
        if (produced > 0) {
            be.energy.generate(produced);
        }
        be.pushToNeighbours(level, pos);
        if (++be.sinceSpread >= SPREAD_INTERVAL) {
            be.sinceSpread = 0;
            be.spreadAcrossField(level, pos);
        }
        if (be.energy.getEnergyStored() != before) be.setChanged();
    }

    // ----------------------------------------------------------------------
    // Leistung
    // ----------------------------------------------------------------------

    /**
     * Aktuelle Leistung in FE/t unter den herrschenden Bedingungen –
     * Himmel, Tageszeit, Wetter. 0 ist kein Fehler.
     */
    public int currentOutput(Level level, BlockPos pos) {
        // Ohne Himmelslicht (z.B. Nether/End) gibt es keine Sonne, egal wie frei der Himmel ist.
        if (!level.dimensionType().hasSkyLight()) return 0;
        // Kein freier Himmel ueber dem Panel: nichts.
        if (!hasOpenSky(level, pos)) return 0;

        double daylight = daylightFactor(level);
        if (daylight <= 0.0) return 0; // Nacht

        double weather = 1.0;
        if (level.isThundering()) {
            weather = 0.2;        // Gewitter: die Wolken decken fast alles
        } else if (level.isRaining()) {
            weather = 0.4;        // Regen: gedaempft
        }

        // For example, a 10 FE/t peak at daylight 0.5 in rain gives 10 × 0.5 × 0.4 = 2 FE/t. The
        // result is rounded, so small products can round down to 0.
        return (int) Math.round(TierStats.solarOutput(tier) * daylight * weather);
    }

    /** Gibt es oberhalb des Panels keinen Block, der die Sonne blockt? */
    private static boolean hasOpenSky(Level level, BlockPos pos) {
        // Die Heightmap liefert die erste freie Hoehe ueber dem hoechsten blockierenden Block.
        BlockPos above = pos.above();
        // Only the column height is compared. The panel itself raises it to at most above.getY(),
        // so a larger value means something blocking sits higher up. For example, a panel at y 64
        // with nothing over it gives 65, which equals above.getY().
        return level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, above).getY()
                <= above.getY();
    }

    /**
     * Tageslicht als 0..1 statt hartem An/Aus – der Tag hat 24 000 Ticks,
     * Sonne kommt und geht ueber Morgen- und Abenddaemmerung.
     */
    private static double daylightFactor(Level level) {
        // Day time keeps counting past 24 000, so only the position within the current day
        // matters. For example, 36 750 becomes 12 750, and the dusk factor is (13 500 − 12 750) /
        // 1 500 = 0.5.
        long time = level.getDayTime() % 24_000L;
        // Abenddaemmerung: 12000–13500 faellt linear ab
        if (time < 12_000L) return 1.0;
        if (time < 13_500L) return (13_500 - time) / 1_500.0;
        // Morgendaemmerung: 22500–24000 steigt linear an
        if (time < 22_500L) return 0.0;
        // From 22 500 to 23 999 this rises toward 1.0, and 23 250 gives 0.5. At 24 000 the time
        // wraps to 0, which the first branch maps to 1.0.
        return (time - 22_500L) / 1_500.0;
    }

    // ----------------------------------------------------------------------
    // Abgabe an Nachbarn (wie ein Akku)
    // ----------------------------------------------------------------------

    /** Schiebt den Puffer an FE-Verbraucher-Nachbarn weiter. */
    private void pushToNeighbours(Level level, BlockPos pos) {
        int available = energy.getEnergyStored();
        if (available <= 0) return;

        for (Direction dir : Direction.values()) {
            if (available <= 0) break;
            // Modus 2: Seite darf abgeben
            if (!sides.allows(dir, 2)) continue;
            IEnergyStorage target = level.getCapability(Capabilities.EnergyStorage.BLOCK,
                    pos.relative(dir), dir.getOpposite());
            if (target == null || !target.canReceive()) continue;
            // Each neighbour is offered at most maxOutput, while available shrinks by what earlier
            // sides took. The total leaving in one tick can therefore exceed maxOutput when
            // several sides accept.
            int offered = Math.min(available, energy.maxOutput());
            // The target receives first, and only the amount it accepted is extracted from this
            // buffer.
            int moved = target.receiveEnergy(offered, false);
            if (moved > 0) {
                energy.extractEnergy(moved, false);
                available -= moved;
            }
        }
    }

    // ----------------------------------------------------------------------
    // Feld: Puffer gleicht sich mit Horizontal-Nachbarn aus
    // ----------------------------------------------------------------------

    /**
     * Gleicht den Puffer <b>nur mit horizontalen</b> Nachbar-Panels aus.
     */
    private void spreadAcrossField(Level level, BlockPos pos) {
        int mine = energy.getEnergyStored();
        if (mine <= 0) return;
        // Ausgleich erst ab einem Unterschied von doppelter Spitzenleistung (mindestens 8 FE).
        int threshold = Math.max(8, TierStats.solarOutput(tier) * 2);

        for (Direction dir : Direction.Plane.HORIZONTAL) {
            if (level.getBlockEntity(pos.relative(dir)) instanceof SolarPanelBlockEntity other) {
                int theirs = other.energy.getEnergyStored();
                int diff = mine - theirs;
                // Only the fuller panel moves energy; the reverse direction is handled when the
                // neighbour runs its own tick. Example: threshold 20, mine 500, theirs 100 gives
                // diff 400 and want 200, unless the neighbour has less free room.
                if (diff < threshold) continue;
                // Nur die HAELFTE angleichen: konvergiert zum Mittel.
                int want = Math.min(diff / 2, Math.min(mine, other.energy.getMaxEnergyStored() - theirs));
                if (want <= 0) continue;
                int pulled = energy.drainInternal(want);
                int pushed = other.energy.generate(pulled);
                if (pushed < pulled) energy.generate(pulled - pushed); // nicht Angenommenes zurueck
                if (pushed > 0) other.setChanged();
                // mine tracks what remains, so later sides compare against the reduced buffer.
                // Only energy the neighbour actually kept is counted.
                mine -= pushed;
                if (mine <= 0) return;
            }
        }
    }

    /**
     * Wie viele Panels haengen horizontal zusammen? [Anzahl, kombinierte Leistung]
     * — fuer die Feld-Anzeige im Status.
     */
    public int[] fieldInfo() {
        // Without a level, the panel counts only itself and reports no output.
        if (level == null) return new int[] { 1, 0 };
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> open = new ArrayDeque<>();
        seen.add(worldPosition);
        open.add(worldPosition);
        int count = 0;
        int output = 0;
        // Breadth-first walk over horizontally touching panels. seen holds every queued position,
        // so each panel is visited once. Counting stops at FIELD_SCAN_LIMIT, so a larger field
        // reports 4 096 panels and the output of just those.
        while (!open.isEmpty() && count < FIELD_SCAN_LIMIT) {
            BlockPos p = open.poll();
            if (!(level.getBlockEntity(p) instanceof SolarPanelBlockEntity)) continue;
            count++;
            output += ((SolarPanelBlockEntity) level.getBlockEntity(p)).currentOutput(level, p);
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                BlockPos next = p.relative(dir);
                if (level.getBlockEntity(next) instanceof SolarPanelBlockEntity && seen.add(next)) {
                    open.add(next);
                }
            }
        }
        return new int[] { count, output };
    }

    // ----------------------------------------------------------------------
    // Status
    // ----------------------------------------------------------------------

    @Override
    public Component getStatusMessage() {
        int now = level == null ? 0 : currentOutput(level, worldPosition);
        // Warum gerade (nicht) etwas kommt.
        String why;
        if (level == null) {
            why = "§7unbekannt";
        } else if (!hasOpenSky(level, worldPosition)) {
            why = "§cHimmel verdeckt";
        } else if (daylightFactor(level) <= 0) {
            why = "§7Nacht";
        } else if (level.isThundering()) {
            why = "§7Gewitter";
        } else if (level.isRaining()) {
            why = "§7Regen";
        } else {
            why = "§aklarer Himmel";
        }

        int[] field = fieldInfo();
        // The count includes this panel, so 1 means no panel touches it.
        String feld = field[0] <= 1 ? "einzeln"
                : field[0] + " Panels, zusammen §e" + field[1] + " FE/t";
        return Component.literal("§b[Solarpanel T" + tier + "]§r Leistung: §e" + now + "§7/§e"
                + TierStats.solarOutput(tier) + " FE/t §r(" + why + "§r) §r| Feld: §e"
                + feld + " §r| Puffer: §e" + energy.getEnergyStored() + "§7/§e"
                + energy.getMaxEnergyStored() + " FE");
    }

    // ----------------------------------------------------------------------
    // Persistenz
    // ----------------------------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Only the stored energy and the side config are saved; tier and capacity come from the
        // constructor.
        tag.putInt("Energy", energy.getEnergyStored());
        sides.save(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        energy.setStored(tag.getInt("Energy"));
        sides.load(tag);
    }

}
