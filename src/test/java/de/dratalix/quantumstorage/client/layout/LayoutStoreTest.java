/*
 * Drives a terminal screen and LayoutStore together, and reads back the JSON files the store
 * writes under gameDir/config/tq_storage. Layouts are kept per player and per kind of terminal:
 * the grid variant is stored under the player's UUID plus "-craft". Settings such as sort and
 * favourites are stored under the bare UUID. Cleanup resets the grid layout and settings, so other
 * tests see the defaults.
 */
package de.dratalix.quantumstorage.client.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dratalix.quantumstorage.Gui;
import de.dratalix.quantumstorage.gui.TerminalScreen;
import de.dratalix.quantumstorage.init.ModBlocks;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LayoutStoreTest {
    /**
     * The gameDir system property must be set; the store's files are read straight from this
     * folder.
     */
    private static final Path DIR = Path.of(System.getProperty("gameDir"), "config", "tq_storage");

    /**
     * Reads the whole file and parses it as one JSON object, so a missing file or a non-object
     * root fails the test.
     */
    private static JsonObject file(String name) throws Exception {
        return JsonParser.parseString(Files.readString(DIR.resolve(name))).getAsJsonObject();
    }

    @AfterEach
    void cleanUp() {
        Gui.close();
        // Other tests click the terminal at its default layout.
        if (Minecraft.getInstance().player != null) {
            UUID me = Minecraft.getInstance().player.getUUID();
            // Only the grid variant is reset here; the settings are overwritten with a fresh
            // TerminalSettings.
            LayoutStore.reset(me, true);
            LayoutStore.saveSettings(me, new TerminalSettings());
        }
    }

    /** Job 10: a region dragged in the layout editor is saved per player under the config folder; RESET drops it. */
    @Test
    void layoutEditorSavesUnderConfig() throws Exception {
        TerminalScreen screen = Gui.terminal(ModBlocks.ACCESS_TERMINAL_T2);
        UUID me = Minecraft.getInstance().player.getUUID();
        TerminalLayout d = TerminalLayout.defaults(true);
        int[] o = Gui.origin(screen);
        // Edit mode: grab the search field and drag it 40 px to the left.
        Gui.press(screen, "LAYOUT");
        // The +10 and +6 offsets put the press inside the search field instead of on its corner,
        // measured from the screen origin plus the field's default position.
        int x = o[0] + d.searchX + 10;
        int y = o[1] + d.searchY + 6;
        screen.mouseClicked(x, y, 0);
        // The drag deltas (-40, 0) match the move from x to x - 40.
        screen.mouseDragged(x - 40, y, 0, -40, 0);
        screen.mouseReleased(x - 40, y, 0);
        // The second LAYOUT press leaves edit mode before the stored layout is read below.
        Gui.press(screen, "LAYOUT");

        assertEquals(d.searchX - 40, LayoutStore.load(me, true).searchX);
        // The grid variant is saved under the UUID followed by "-craft".
        JsonObject saved = file("terminal_layouts.json").getAsJsonObject(me + "-craft");
        assertEquals(d.searchX - 40, saved.get("searchX").getAsInt());
        assertEquals(d.searchX, LayoutStore.load(me, false).searchX, "terminals without a grid keep their own layout");

        Gui.press(screen, "RESET");
        // RESET removes the key from the file, and loading then falls back to the default
        // position.
        assertFalse(file("terminal_layouts.json").has(me + "-craft"));
        assertEquals(d.searchX, LayoutStore.load(me, true).searchX);
    }

    /** Job 10 (T5): the sort button and a middle-click favourite reorder the list and are saved for the player. */
    @Test
    void sortAndFavouriteFromTheScreen() throws Exception {
        TerminalScreen screen = Gui.terminal(ModBlocks.ACCESS_TERMINAL_T5,
                new ItemStack(Items.STONE, 32), new ItemStack(Items.DIAMOND, 5));
        UUID me = Minecraft.getInstance().player.getUUID();
        // After this single press the saved sort is NAME, as the checks below confirm.
        Gui.press(screen, "ANZAHL");
        Gui.render(screen);
        assertTrue(under(screen, 0).is(Items.DIAMOND), "A-Z: Diamond before Stone");
        // Button 2 is a middle click on cell 1, which holds Stone while sorted by name, so Stone
        // becomes a favourite.
        Gui.clickCell(screen, 1, 2);
        Gui.render(screen);
        assertTrue(under(screen, 0).is(Items.STONE), "the favourite comes first");
        TerminalSettings saved = LayoutStore.loadSettings(me);
        assertEquals("NAME", saved.sort);
        assertTrue(saved.isFavorite("minecraft:stone"));
        // The sort is also checked in the file itself, under the bare UUID.
        assertEquals("NAME", file("terminal_settings.json").getAsJsonObject(me.toString()).get("sort").getAsString());
    }

    /**
     * Maps a cell index to screen coordinates with Gui.cell and asks the screen which item lies
     * there.
     */
    private static ItemStack under(TerminalScreen screen, int cell) {
        int[] at = Gui.cell(screen, cell);
        return screen.itemUnterMaus(at[0], at[1]);
    }

    /** Job 10: stored layouts and settings come back healed (clamped, known sort) and as copies of what was saved. */
    @Test
    void loadHealsAndCopies() {
        UUID someone = UUID.randomUUID();
        TerminalLayout layout = TerminalLayout.defaults(false);
        // Both values lie outside the allowed range; on load, gridCols is clamped down to MAX_COLS
        // and gridX up to 2.
        layout.gridCols = 40;
        layout.gridX = -7;
        LayoutStore.save(someone, false, layout);
        layout.gridCols = 6;   // changed after saving: not stored
        // If the store kept the caller's object, this load would show 6, which is in range;
        // getting MAX_COLS proves the saved state was copied.
        TerminalLayout loaded = LayoutStore.load(someone, false);
        assertEquals(TerminalLayout.MAX_COLS, loaded.gridCols);
        assertEquals(2, loaded.gridX);
        // Changing the loaded object must not reach the store, so the next load still has the
        // default row count.
        loaded.gridRows = 1;
        assertEquals(TerminalLayout.defaults(false).gridRows, LayoutStore.load(someone, false).gridRows);
        // Removes the random player's entry, so it does not stay in the shared file.
        LayoutStore.reset(someone, false);

        TerminalSettings settings = new TerminalSettings();
        // "BUNT" is not a known sort, so loading heals it to COUNT.
        settings.sort = "BUNT";
        LayoutStore.saveSettings(someone, settings);
        assertEquals("COUNT", LayoutStore.loadSettings(someone).sort);
    }
}
