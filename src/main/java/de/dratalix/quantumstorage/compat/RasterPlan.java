package de.dratalix.quantumstorage.compat;

import de.dratalix.quantumstorage.gui.TerminalMenu;
import de.dratalix.quantumstorage.network.payload.NetworkItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.ShapedRecipe;

/**
 * Rasterplanung fuer Terminal-Rezepte: berechnet aus dem Raster eines Crafting-Rezepts,
 * welche Zutat auf welchem der 3x3-Plaetze liegt und welche konkrete Variante aus dem
 * aktuellen Vorrat (Terminal-Eintraege plus Spielerinventar) genommen wird.
 * {@code fehlendePlaetze} sammelt alle Plaetze ohne passenden Stapel.
 */
public final class RasterPlan {

    private RasterPlan() {}

    /**
     * Ergebnis einer Planung: {@code wunsch} ist die 9er-Belegung (Variante oder leer je
     * Platz), {@code fehlendePlaetze} die unbesetzbaren Plaetze, {@code raster} das
     * Rohraster (Platz zu Zutat).
     */
    public record Plan(List<ItemStack> wunsch, List<Integer> fehlendePlaetze,
                       Map<Integer, Ingredient> raster) {

        /** True, wenn jeder belegte Rasterplatz mit einem Stapel gefuellt werden kann. */
        public boolean vollstaendig() {
            return fehlendePlaetze.isEmpty();
        }
    }

    /**
     * Rasterplaetze (row*3+col) auf Zutaten. Shaped nach Rezept-Breite, shapeless
     * lueckenlos ab links oben.
     */
    public static Map<Integer, Ingredient> raster(CraftingRecipe rezept) {
        // Insertion order is ascending slot order, so baue lets lower slots claim the shared stock
        // first.
        Map<Integer, Ingredient> aus = new LinkedHashMap<>();
        NonNullList<Ingredient> zutaten = rezept.getIngredients();
        if (rezept instanceof ShapedRecipe geformt) {
            int breite = geformt.getWidth();
            int hoehe = geformt.getHeight();
            for (int zeile = 0; zeile < hoehe; zeile++) {
                for (int spalte = 0; spalte < breite; spalte++) {
                    // The source index counts within the recipe's own width, while the target
                    // always uses 3 columns. For example, a 2x2 recipe at row 1, column 0 reads
                    // index 2 and fills slot 3.
                    int quelle = zeile * breite + spalte;
                    // Guards against an ingredient list shorter than width times height.
                    if (quelle < zutaten.size()) {
                        Ingredient z = zutaten.get(quelle);
                        if (z != null && !z.isEmpty()) {
                            aus.put(zeile * 3 + spalte, z);
                        }
                    }
                }
            }
            return aus;
        }
        // Shapeless ingredients skip empty entries and fill slots without gaps. From the tenth
        // non-empty ingredient on, nothing more is placed.
        int platz = 0;
        for (Ingredient z : zutaten) {
            if (platz > 8) break;
            if (z != null && !z.isEmpty()) {
                aus.put(platz++, z);
            }
        }
        return aus;
    }

    /** Plant Belegung und fehlende Plaetze aus Terminal und Inventar. */
    public static Plan baue(TerminalMenu menu, Player player, CraftingRecipe rezept) {
        Map<Integer, Ingredient> raster = raster(rezept);
        Map<Schluessel, Long> vorrat = vorrat(menu, player);
        List<ItemStack> wunsch = new ArrayList<>(9);
        // wunsch always has exactly 9 entries. Slots the recipe does not use stay EMPTY.
        for (int i = 0; i < 9; i++) wunsch.add(ItemStack.EMPTY);
        List<Integer> fehlend = new ArrayList<>();
        for (Map.Entry<Integer, Ingredient> e : raster.entrySet()) {
            int platz = e.getKey();
            // Slots outside 0 to 8 are neither filled nor reported as missing.
            if (platz < 0 || platz > 8) continue;
            ItemStack gewaehlt = waehle(e.getValue(), vorrat);
            if (gewaehlt.isEmpty()) {
                fehlend.add(platz);
            } else {
                wunsch.set(platz, gewaehlt);
            }
        }
        return new Plan(wunsch, fehlend, raster);
    }

    /** Vergleichsschluessel: Item plus Komponentenpatch. */
    private record Schluessel(Item item, DataComponentPatch patch) {
        static Schluessel of(ItemStack stack) {
            return new Schluessel(stack.getItem(), stack.getComponentsPatch());
        }
    }

    /**
     * Stock keyed by item plus component patch. Equal keys from terminal entries and inventory
     * slots are summed as long. Entries with a count of 0 or less add nothing.
     */
    private static Map<Schluessel, Long> vorrat(TerminalMenu menu, Player player) {
        Map<Schluessel, Long> vorrat = new HashMap<>();
        for (NetworkItem eintrag : menu.getClientEntries()) {
            if (eintrag.count() <= 0L) continue;
            vorrat.merge(Schluessel.of(eintrag.prototype()), eintrag.count(), Long::sum);
        }
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (!s.isEmpty()) vorrat.merge(Schluessel.of(s), (long) s.getCount(), Long::sum);
        }
        return vorrat;
    }

    /**
     * Nimmt die erste Variante der Zutat, die im Vorrat vorhanden ist, und dekrementiert den
     * gemeinsamen Vorrat, damit mehrere Zutatenplaetze nicht denselben Stapel doppelt verplanen.
     */
    private static ItemStack waehle(Ingredient zutat, Map<Schluessel, Long> vorrat) {
        // The first variant in getItems order with stock left wins, even if another variant is
        // more plentiful.
        for (ItemStack moeglich : zutat.getItems()) {
            if (moeglich.isEmpty()) continue;
            Schluessel k = Schluessel.of(moeglich);
            Long da = vorrat.get(k);
            // A key that was decremented to 0 stays in the map but no longer counts as available.
            if (da != null && da >= 1L) {
                vorrat.put(k, da - 1L);
                // One item per grid slot. The copy keeps the ingredient's own stack from being
                // handed out.
                return moeglich.copyWithCount(1);
            }
        }
        return ItemStack.EMPTY;
    }
}
