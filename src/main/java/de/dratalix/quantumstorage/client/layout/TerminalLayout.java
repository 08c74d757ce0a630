/*
 * Describes where the terminal's parts sit in pixels and derives sizes from grid counts, with
 * width and height being columns or rows times the 18 px slot. defaults and autoFit build layouts,
 * and stackBelowGrid recomputes the vertical positions of toolbar, crafting area and inventory
 * from the grid's bottom edge. computeWidth and computeHeight report the window size a layout
 * needs. sanitize clamps every field into fixed ranges before a stored layout is used.
 */
package de.dratalix.quantumstorage.client.layout;

/**
 * Pixelgenaue Anordnung der Terminal-Bausteine (alle Koordinaten relativ zur
 * Panel-Oberkante). Reine Daten + Geometrie-Logik, ohne Client-Klassen.
 */
public class TerminalLayout {
	/** Slotraster, passend zu den Vanilla-Inventaren (18 px). */
	public static final int SLOT = 18;
	public static final int TOOLBAR_W = 144;
	public static final int TOOLBAR_H = 14;
	public static final int SEARCH_H = 12;
	public static final int SCROLL_W = 8;

	public static final int MIN_COLS = 5;
	public static final int MAX_COLS = 18;
	public static final int MIN_ROWS = 1;
	public static final int MAX_ROWS = 12;

	/**
	 * Fields missing from a stored JSON entry keep these initial values, since the no-argument
	 * constructor runs before Gson fills fields; defaults() overrides gridY and searchY.
	 */
	public int gridX = 8, gridY = 32, gridCols = 11, gridRows = 4;
	public int searchX = 118, searchY = 8, searchW = 104;
	public int toolbarX = 8, toolbarY = 108, toolbarW = 144;
	public int craftX = 8, craftY = 136;
	public int invX = 8, invY = 202;
	/** Lücke zwischen Inventar und Hotbar (px). */
	public int hotbarGap = 4;

	// ---------------------------------------------------------------- Factory

	/** Standardanordnung. */
	public static TerminalLayout defaults(boolean hasCraft) {
		TerminalLayout l = new TerminalLayout();
		l.gridCols = 11;
		l.gridRows = 4;
		l.gridX = 8;
		l.gridY = 28;
		l.searchX = 118;
		l.searchY = 5;
		l.searchW = 104;
		l.gridX = 8;
		l.craftX = 8;
		l.invX = 8;
		l.toolbarX = 8;
		l.hotbarGap = 4;
		// Toolbar, craft and inventory Y values are derived here. With 4 rows: toolbarY = 28 + 72
		// + 4 = 104, craftY = 104 + 14 + 12 = 130, invY = 130 + 54 + 12 = 196; without crafting
		// invY = 104 + 26 = 130.
		l.stackBelowGrid(hasCraft);
		return l;
	}

	/** Setzt Toolbar/Craft/Inventar/Hotbar geordnet unter das Raster. */
	public void stackBelowGrid(boolean hasCraft) {
		// Must be called again whenever gridY or gridRows change; a 4 px gap follows the grid,
		// then 12 px between toolbar, crafting area and inventory.
		toolbarY = gridY + gridH() + 4;
		if (hasCraft) {
			craftY = toolbarY + TOOLBAR_H + 12;
			invY = craftY + craftH() + 12;
		} else {
			invY = toolbarY + TOOLBAR_H + 12;
		}
	}

	/** Auto-Anordnung, die in die angegebene Größe passt. */
	public static TerminalLayout autoFit(int maxWidth, int maxHeight, boolean hasCraft) {
		// Shrinks columns first down to MIN_COLS, then rows down to MIN_ROWS; a layout that still
		// does not fit at the minimums is returned as it is.
		TerminalLayout l = defaults(hasCraft);
		while (l.gridCols > MIN_COLS && l.computeWidth(hasCraft) > maxWidth) l.gridCols--;
		// Column changes need no restack because width moves no Y value, while each removed row
		// lifts everything below by 18 px.
		while (l.gridRows > MIN_ROWS && l.computeHeight(hasCraft) > maxHeight) {
			l.gridRows--;
			l.stackBelowGrid(hasCraft);
		}
		return l;
	}

	// ---------------------------------------------------------------- Copy/clamp

	public TerminalLayout copy() {
		// Field-by-field copy; any new field must be added here as well, or copies made through
		// LayoutStore lose it.
		TerminalLayout l = new TerminalLayout();
		l.gridX = gridX; l.gridY = gridY; l.gridCols = gridCols; l.gridRows = gridRows;
		l.searchX = searchX; l.searchY = searchY; l.searchW = searchW;
		l.toolbarX = toolbarX; l.toolbarY = toolbarY; l.toolbarW = toolbarW;
		l.craftX = craftX; l.craftY = craftY;
		l.invX = invX; l.invY = invY;
		l.hotbarGap = hotbarGap;
		return l;
	}

	/** Klemmt alles ins erlaubte Wertefeld (kaputte/alte Datei heilen). */
	public void sanitize(boolean hasCraft) {
		// Positions are held to 2..400 px and widths to their own bounds; for example, a stored
		// gridCols of 30 becomes 18, and a gridY of -5 becomes 2.
		gridCols = clamp(gridCols, MIN_COLS, MAX_COLS);
		gridRows = clamp(gridRows, MIN_ROWS, MAX_ROWS);
		searchW = clamp(searchW, 40, 300);
		toolbarW = clamp(toolbarW, 60, 400);
		hotbarGap = clamp(hotbarGap, 0, 20);
		gridX = clamp(gridX, 2, 400); gridY = clamp(gridY, 2, 400);
		searchX = clamp(searchX, 2, 400); searchY = clamp(searchY, 2, 400);
		toolbarX = clamp(toolbarX, 2, 400); toolbarY = clamp(toolbarY, 2, 400);
		craftX = clamp(craftX, 2, 400); craftY = clamp(craftY, 2, 400);
		invX = clamp(invX, 2, 400); invY = clamp(invY, 2, 400);
	}

	private static int clamp(int v, int min, int max) {
		// Returns min when v is below it and max when above it.
		return Math.max(min, Math.min(max, v));
	}

	// ---------------------------------------------------------------- Geometrie

	public int gridW() { return gridCols * SLOT; }
	public int gridH() { return gridRows * SLOT; }
	/**
	 * The scrollbar starts 2 px right of the grid, inside the SCROLL_W that computeWidth reserves
	 * after the grid.
	 */
	public int scrollX() { return gridX + gridW() + 2; }

	public int craftW() { return 86; }
	public int craftH() { return 54; }
	/**
	 * The result slot sits 14 px right of the 54 px (3 x 18) crafting grid, one slot down.
	 */
	public int resultX() { return craftX + 54 + 14; }
	public int resultY() { return craftY + SLOT; }

	/**
	 * Three inventory rows, the gap, then 18 px for the hotbar; hotbarY is the top of that hotbar
	 * row.
	 */
	public int invH() { return 3 * SLOT + hotbarGap + 18; }
	public int hotbarY() { return invY + 3 * SLOT + hotbarGap; }

	// ---------------------------------------------------------------- Bounds

	/** Fenstergröße, die diese Anordnung braucht. */
	public int computeWidth(boolean hasCraft) {
		// Takes the rightmost edge of all parts, skips the craft area when absent, and adds an 8
		// px margin. Default with crafting: grid 8 + 198 + 8 = 214, search 118 + 104 = 222,
		// inventory 8 + 162 = 170, so the width is 222 + 8 = 230.
		int w = gridX + gridW() + SCROLL_W;
		w = Math.max(w, searchX + searchW);
		w = Math.max(w, toolbarX + toolbarW);
		w = Math.max(w, invX + 9 * SLOT);
		if (hasCraft) w = Math.max(w, craftX + craftW());
		return w + 8;
	}

	public int computeHeight(boolean hasCraft) {
		// Lowest bottom edge plus 8 px; in the default craft layout, invY 196 + invH 76 = 272
		// gives 280.
		int h = gridY + gridH();
		h = Math.max(h, searchY + SEARCH_H);
		h = Math.max(h, toolbarY + TOOLBAR_H);
		h = Math.max(h, invY + invH());
		if (hasCraft) h = Math.max(h, craftY + craftH());
		return h + 8;
	}

}
