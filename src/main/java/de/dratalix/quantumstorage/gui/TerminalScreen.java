/*
 * Drives a container screen for a storage network terminal: a searchable, sortable grid of network
 * items, optional crafting slots, the player inventory and, from higher tiers on, toolbar panels
 * for network status, fluids, buses, crafting jobs and per-player settings. Each frame, render
 * rebuilds the visible index list from the menu's client entries, draws either the grid or the
 * open panel, and records the clickable rectangles that the next click is tested against. Clicks
 * are routed by mode in a fixed order: edit mode, then the modal craft dialog, then an open panel,
 * then the scroll bar, insertion and grid cells. Layout and settings are per player and go back
 * through LayoutStore; actions reach the server as payloads carrying the menu's container id.
 */
package de.dratalix.quantumstorage.gui;

import de.dratalix.quantumstorage.client.QuantumButton;
import de.dratalix.quantumstorage.client.QuantumTheme;
import de.dratalix.quantumstorage.client.layout.LayoutStore;
import de.dratalix.quantumstorage.client.layout.TerminalLayout;
import de.dratalix.quantumstorage.client.layout.TerminalSettings;
import de.dratalix.quantumstorage.network.payload.NetworkItem;
import de.dratalix.quantumstorage.network.payload.TerminalBusConfigPayload;
import de.dratalix.quantumstorage.network.payload.TerminalCraftPayload;
import de.dratalix.quantumstorage.network.payload.TerminalExtractPayload;
import de.dratalix.quantumstorage.network.payload.TerminalFluidActionPayload;
import de.dratalix.quantumstorage.network.payload.TerminalInsertPayload;
import de.dratalix.quantumstorage.network.payload.TerminalStatusPayload;
import de.dratalix.quantumstorage.network.payload.TerminalViewPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * The terminal screen: search, sorting, the storage grid, the toolbar panels and the container slots,
 * positioned individually per player (edit mode).
 */
public class TerminalScreen extends AbstractContainerScreen<TerminalMenu> {

    /** A region of the screen that can be dragged around in edit mode. */
    private enum Region { SEARCH, TOOLBAR, CRAFT, INVENTORY, GRID }
    /**
     * Persisted through settings.sort as the enum name; the constructor maps "NAME" to NAME and
     * any other stored value to COUNT.
     */
    private enum SortMode { COUNT, NAME }

    // Line height and row step of the panel lists
    private static final int LINE = 11;
    /**
     * Height of a two-line row (icon plus a text line below it) in the panels; after a one-line
     * label and its bar, y advances by BUS_ROW - LINE, which is 9 pixels.
     */
    private static final int BUS_ROW = 20;

    /**
     * NONE means the storage grid is shown; any other value replaces the grid area with that panel
     * and changes how clicks and scrolling over it are handled.
     */
    private enum Panel { NONE, NET, FLU, AUT, AUFT, CFG }

    /** A clickable element in a toolbar panel or the craft dialog; kind is one of the HIT_ constants. */
    private record PanelHit(int x, int y, int w, int h, int kind, int index) {}

    /**
     * The meaning of PanelHit.index depends on kind: the settings row for HIT_CFG, a position in
     * the bus list for HIT_BUS, in the merged fluid list for HIT_FLUID, in the job list for
     * HIT_JOB_ABBRUCH, and the amount itself for HIT_CRAFT_MENGE.
     */
    private static final int HIT_CFG = 0;
    private static final int HIT_BUS = 1;
    private static final int HIT_FLUID = 2;
    private static final int HIT_FLUID_IN = 3;
    private static final int HIT_CRAFT_MENGE = 4;
    private static final int HIT_CRAFT_START = 5;
    private static final int HIT_JOB_ABBRUCH = 6;

    /**
     * Fixed for the screen's lifetime; tier 2 and above get the crafting area, and the flag also
     * selects which stored layout LayoutStore loads and saves.
     */
    private final boolean hasCraft;
    private final java.util.UUID playerId;
    /**
     * Not final: fitToScreen and resetLayout may swap in a freshly built automatic layout, so
     * always read it through this field.
     */
    private TerminalLayout layout;
    private TerminalSettings settings;

    private EditBox searchBox;
    private QuantumButton sortButton;
    private QuantumButton editButton;
    private QuantumButton resetButton;
    private QuantumButton netButton;
    private QuantumButton fluButton;
    private QuantumButton autButton;
    private QuantumButton auftButton;
    private QuantumButton cfgButton;
    /**
     * Open toolbar panel; only setPanel should change it, because that keeps the button highlights
     * and the server's view flags in step.
     */
    private Panel panel = Panel.NONE;
    /**
     * Pixel offset of the panel content, clamped against panelContentHeight during each panel
     * render.
     */
    private int panelScroll = 0;
    /**
     * Measured while drawing the panel, so mouseScrolled works with the height of the previous
     * frame.
     */
    private int panelContentHeight = 0;
    /**
     * Rebuilt on every panel render; clicks are hit-tested against the rectangles drawn in the
     * last frame.
     */
    private final List<PanelHit> panelHits = new ArrayList<>();

    private SortMode sortMode = SortMode.COUNT;
    private boolean editMode = false;
    /**
     * Index of the first grid row shown, counted in rows of gridCols entries, not pixels.
     */
    private int scrollRow = 0;
    /**
     * Positions into menu.getClientEntries() in display order after filtering and sorting; rebuilt
     * at the start of every render.
     */
    private final List<Integer> visible = new ArrayList<>();

    /**
     * Region grabbed in edit mode, with dragOffX/dragOffY holding where inside it the cursor
     * grabbed, so the region does not jump to the cursor.
     */
    private Region dragged = null;
    private int dragOffX = 0;
    private int dragOffY = 0;
    private boolean resizingGrid = false;
    private boolean draggingScroll = false;

    /**
     * Set by renderStorage for the cell under the cursor and consumed later in the same render to
     * build the item tooltip.
     */
    private ItemStack hoveredStack = ItemStack.EMPTY;
    private long hoveredCount = 0;
    private boolean hoveredFavorite = false;

    public TerminalScreen(TerminalMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Tiers 2 and up get crafting; the constructor sizes the window from the stored layout so
        // the superclass can centre it before init runs.
        this.hasCraft = menu.getTier() >= 2;
        this.playerId = playerInventory.player.getUUID();
        this.layout = LayoutStore.load(playerId, hasCraft);
        this.settings = LayoutStore.loadSettings(playerId);
        this.sortMode = "NAME".equals(settings.sort) ? SortMode.NAME : SortMode.COUNT;
        // The toolbar width has to be set before computeWidth, since the toolbar's width is one of
        // the values the layout computes the window size from.
        layout.toolbarW = toolbarWidth();
        this.imageWidth = layout.computeWidth(hasCraft);
        this.imageHeight = layout.computeHeight(hasCraft);
    }

    private int tier() { return menu.getTier(); }

    /** The toolbar's width grows with the buttons the tier provides. */
    private int toolbarWidth() {
        // The tier 3 additions correspond to the NET, FLU and AUFT buttons plus spacing; for
        // example tier 5 gives 128 + 32 + 36 + 32 + 32 + 32 = 292 pixels.
        int w = 128;                 // SORT, LAYOUT, RESET
        if (tier() >= 3) w += 32;
        if (tier() >= 3) w += 36;
        if (tier() >= 3) w += 32;
        if (tier() >= 4) w += 32;    // AUT
        if (tier() >= 5) w += 32;    // CFG
        return w;
    }

    @Override
    protected void init() {
        // init also runs again when the window is resized, so the layout is fitted to the new
        // screen size before the window size is recomputed and the superclass centres it.
        layout.toolbarW = toolbarWidth();
        fitToScreen();
        this.imageWidth = layout.computeWidth(hasCraft);
        this.imageHeight = layout.computeHeight(hasCraft);
        super.init();

        // Widgets are created at 0,0 and get their real positions from applyLayout at the end of
        // init.
        searchBox = new EditBox(font, 0, 0, layout.searchW - 6, 10, Component.literal("Suche"));
        searchBox.setMaxLength(32);
        searchBox.setBordered(false);
        searchBox.setTextColor(0xFF00E5FF);
        // Any change to the search text jumps back to the first row, so a narrowed result never
        // starts on an empty page.
        searchBox.setResponder(t -> scrollRow = 0);
        addRenderableWidget(searchBox);

        // Hidden until the craft dialog opens; it is added as a widget here so it renders and
        // receives input when shown.
        craftBox = new EditBox(font, 0, 0, 96, 10, Component.literal("Menge"));
        craftBox.setMaxLength(6);
        craftBox.setBordered(false);
        craftBox.setTextColor(0xFF00E5FF);
        // Only digits pass, and an empty string passes too because allMatch on no characters is
        // true, so the box can be cleared.
        craftBox.setFilter(t -> t.chars().allMatch(Character::isDigit));
        craftBox.setVisible(false);
        addRenderableWidget(craftBox);
        // A re-init closes any open craft dialog, because the box it used was just replaced.
        craftDialogItem = ItemStack.EMPTY;

        sortButton = new QuantumButton(0, 0, 44, 14, sortLabel(), this::toggleSort);
        editButton = new QuantumButton(0, 0, 44, 14, Component.literal("LAYOUT"), this::toggleEdit);
        resetButton = new QuantumButton(0, 0, 36, 14, Component.literal("RESET"), this::resetLayout);
        addRenderableWidget(sortButton);
        addRenderableWidget(editButton);
        addRenderableWidget(resetButton);

        // Buttons are created in the order NET, FLU, AUFT, AUT, CFG; applyLayout places them left
        // to right in the same order, and a tier that lacks a button leaves its field null.
        if (tier() >= 3) {
            netButton = new QuantumButton(0, 0, 30, 14, Component.literal("NET"), () -> togglePanel(Panel.NET));
            addRenderableWidget(netButton);
        }
        if (tier() >= 3) {
            fluButton = new QuantumButton(0, 0, 30, 14, Component.literal("FLU"), () -> togglePanel(Panel.FLU));
            addRenderableWidget(fluButton);
        }
        if (tier() >= 3) {
            auftButton = new QuantumButton(0, 0, 34, 14, Component.literal("AUFT"), () -> togglePanel(Panel.AUFT));
            addRenderableWidget(auftButton);
        }
        if (tier() >= 4) {
            autButton = new QuantumButton(0, 0, 30, 14, Component.literal("AUT"), () -> togglePanel(Panel.AUT));
            addRenderableWidget(autButton);
        }
        if (tier() >= 5) {
            cfgButton = new QuantumButton(0, 0, 30, 14, Component.literal("CFG"), () -> togglePanel(Panel.CFG));
            addRenderableWidget(cfgButton);
        }

        // Positions every widget and slot from the layout; this has to come last because it
        // references the buttons created above.
        applyLayout();
    }

    /** Shrinks the layout until it fits on the current screen. */
    private void fitToScreen() {
        // The usable area keeps a 4-pixel margin on each side and never goes below 120; for
        // example a 300-pixel-wide screen gives maxW 292.
        int maxW = Math.max(120, width - 8);
        int maxH = Math.max(120, height - 8);
        // Shrink the storage grid stepwise first so the layout keeps its shape
        while (layout.gridCols > 5 && layout.computeWidth(hasCraft) > maxW) layout.gridCols--;
        while (layout.gridRows > 1 && layout.computeHeight(hasCraft) > maxH) layout.gridRows--;
        // Columns stop at 5 and rows at 1, so a very small screen can still be too small; only
        // then is the player's arrangement replaced.
        if (layout.computeWidth(hasCraft) > maxW || layout.computeHeight(hasCraft) > maxH) {
            // Still too large: fall back to an automatic layout
            layout = TerminalLayout.autoFit(maxW, maxH, hasCraft);
            layout.toolbarW = toolbarWidth();
        }
    }

    // -------------------------------------------------------------------------
    // Toolbar actions
    // -------------------------------------------------------------------------

    private Component sortLabel() {
        // The label shows the current mode, not the one a click switches to.
        return Component.literal(sortMode == SortMode.COUNT ? "ANZAHL" : "A-Z");
    }

    /**
     * Flips the mode, persists it at once and returns to the first row, since the old scroll
     * position refers to a different order.
     */
    private void toggleSort() {
        sortMode = sortMode == SortMode.COUNT ? SortMode.NAME : SortMode.COUNT;
        sortButton.setMessage(sortLabel());
        settings.sort = sortMode.name();
        saveSettings();
        scrollRow = 0;
    }

    /**
     * Entering edit mode closes any panel so the grid region can be seen and dragged; leaving
     * saves the layout.
     */
    private void toggleEdit() {
        editMode = !editMode;
        editButton.setHighlighted(editMode);
        if (editMode) {
            setPanel(Panel.NONE);
        }
        if (!editMode) {
            // Persist everything that has been dragged around so far
            LayoutStore.save(playerId, hasCraft, layout);
        }
    }

    /**
     * Clicking the button of the panel already open closes it.
     */
    private void togglePanel(Panel wanted) {
        setPanel(panel == wanted ? Panel.NONE : wanted);
    }

    /**
     * Only the AUT, FLU and AUFT panels matter to the server; their previous state is captured
     * before panel changes so a switch can be detected.
     */
    private void setPanel(Panel wanted) {
        boolean wasAut = panel == Panel.AUT;
        boolean wasFlu = panel == Panel.FLU;
        boolean wasAuft = panel == Panel.AUFT;
        panel = wanted;
        panelScroll = 0;
        // Buttons missing on lower tiers are null and are skipped.
        if (netButton != null) netButton.setHighlighted(panel == Panel.NET);
        if (fluButton != null) fluButton.setHighlighted(panel == Panel.FLU);
        if (autButton != null) autButton.setHighlighted(panel == Panel.AUT);
        if (auftButton != null) auftButton.setHighlighted(panel == Panel.AUFT);
        if (cfgButton != null) cfgButton.setHighlighted(panel == Panel.CFG);
        // A payload is sent only when one of the three server-relevant flags changes; for example
        // NET to CFG sends nothing, while AUT to FLU sends one payload with only the fluid flag
        // set.
        if (wasAut != (panel == Panel.AUT) || wasFlu != (panel == Panel.FLU)
                || wasAuft != (panel == Panel.AUFT)) {
            PacketDistributor.sendToServer(
                    new TerminalViewPayload(menu.containerId, panel == Panel.AUT,
                            panel == Panel.FLU, panel == Panel.AUFT));
        }
    }

    /**
     * Writes the whole settings object; every toggle calls this right after changing a field.
     */
    private void saveSettings() { LayoutStore.saveSettings(playerId, settings); }

    /**
     * Uses the same size limits as fitToScreen and drops the stored layout, so the next load
     * starts from defaults as well.
     */
    private void resetLayout() {
        // Rebuild an automatic layout for this window size
        layout = TerminalLayout.autoFit(Math.max(120, width - 8), Math.max(120, height - 8), hasCraft);
        layout.toolbarW = toolbarWidth();
        LayoutStore.reset(playerId, hasCraft);
        applyLayout();
    }

    /** Pushes the layout values into the actual widgets and slot positions. */
    private void applyLayout() {
        // sanitize runs after toolbarW is set and before the window size is taken from the layout,
        // so corrected values feed the size; leftPos and topPos are recomputed here because drags
        // call this without super.init.
        layout.toolbarW = toolbarWidth();
        layout.sanitize(hasCraft);
        this.imageWidth = layout.computeWidth(hasCraft);
        this.imageHeight = layout.computeHeight(hasCraft);
        this.leftPos = (width - imageWidth) / 2;
        this.topPos = (height - imageHeight) / 2;

        // The menu's slots move with the crafting and inventory regions, so slot hit-testing
        // follows what renderBg draws.
        menu.applySlotPositions(
                layout.craftX, layout.craftY,
                layout.resultX(), layout.resultY(),
                layout.invX, layout.invY,
                layout.hotbarY()
        );

        // Null before init has created the widgets.
        if (searchBox != null) {
            searchBox.setPosition(leftPos + layout.searchX + 3, topPos + layout.searchY + 2);
            searchBox.setWidth(layout.searchW - 6);
        }
        // Each step is the button width plus a 2-pixel gap: 44+2, 44+2, 36+2, then 30+2 or 34+2
        // for the tier buttons.
        if (sortButton != null) {
            int bx = leftPos + layout.toolbarX;
            int by = topPos + layout.toolbarY;
            sortButton.setPosition(bx, by);
            bx += 46;
            editButton.setPosition(bx, by);
            bx += 46;
            resetButton.setPosition(bx, by);
            bx += 38;
            if (netButton != null) { netButton.setPosition(bx, by); bx += 32; }
            if (fluButton != null) { fluButton.setPosition(bx, by); bx += 32; }
            if (auftButton != null) { auftButton.setPosition(bx, by); bx += 36; }
            if (autButton != null) { autButton.setPosition(bx, by); bx += 32; }
            if (cfgButton != null) cfgButton.setPosition(bx, by);
        }
    }

    // -------------------------------------------------------------------------
    // Item list / search / sort
    // -------------------------------------------------------------------------

    private static String itemId(ItemStack stack) {
        // The registry key string is what favorites are stored under, so a favorite covers every
        // variant of an item regardless of its components.
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    /**
     * Runs every frame, so filter, favorites and sort always reflect the latest client entries and
     * settings without explicit invalidation.
     */
    private void rebuildVisible() {
        visible.clear();
        List<NetworkItem> all = menu.getClientEntries();
        // Before init the search box is null and the filter is built from an empty string.
        de.dratalix.quantumstorage.gui.Suchfilter filter =
                de.dratalix.quantumstorage.gui.Suchfilter.aus(searchBox == null ? "" : searchBox.getValue());
        for (int i = 0; i < all.size(); i++) {
            ItemStack stack = all.get(i).prototype();
            if (stack.isEmpty()) continue;
            // With favoritesOnly set, non-favorites are dropped before the search filter is
            // consulted.
            if (settings.favoritesOnly && !settings.isFavorite(itemId(stack))) continue;
            if (filter.passt(stack)) {
                visible.add(i);
            }
        }

        // Name order compares lowercased hover names using the root locale, so sorting does not
        // depend on the player's system locale.
        java.util.Comparator<Integer> order;
        if (sortMode == SortMode.NAME) {
            order = java.util.Comparator.comparing(
                    idx -> all.get(idx).prototype().getHoverName().getString().toLowerCase(java.util.Locale.ROOT));
        } else {
            // The count is negated so larger stocks come first; equal counts fall back to the name
            // so the order stays stable from frame to frame.
            order = java.util.Comparator
                    .<Integer>comparingLong(idx -> -all.get(idx).count())
                    .thenComparing(idx -> all.get(idx).prototype().getHoverName().getString().toLowerCase(java.util.Locale.ROOT));
        }
        // Favorites get key 0 and the rest 1, and the chosen order then applies within each group;
        // with no favorites stored the extra key is skipped.
        if (settings.favoritesFirst && !settings.favorites.isEmpty()) {
            order = java.util.Comparator
                    .<Integer>comparingInt(idx -> settings.isFavorite(itemId(all.get(idx).prototype())) ? 0 : 1)
                    .thenComparing(order);
        }
        visible.sort(order);

        // Clamps scrollRow after the list shrinks, for example when a search narrows it, so the
        // grid never scrolls past the last row.
        int maxScroll = maxScrollRow();
        if (scrollRow > maxScroll) scrollRow = maxScroll;
        if (scrollRow < 0) scrollRow = 0;
    }

    private int maxScrollRow() {
        // Ceiling division gives the rows needed: 100 entries over 9 columns need 12 rows, and
        // with 6 visible rows the maximum scroll is 6; 23 entries need 3 rows, giving 0.
        int totalRows = (visible.size() + layout.gridCols - 1) / layout.gridCols;
        return Math.max(0, totalRows - layout.gridRows);
    }

    /**
     * Truncates rather than rounds: 1,999 shows as "1K" and 1,234,567 as "1M".
     */
    private String formatCount(long count) {
        if (!settings.shortNumbers) return String.valueOf(count);  // configurable, see de.dratalix.quantumstorage.client.layout.TerminalSettings
        if (count < 1_000) return String.valueOf(count);
        if (count < 1_000_000) return (count / 1_000) + "K";
        if (count < 1_000_000_000) return (count / 1_000_000) + "M";
        return (count / 1_000_000_000) + "B";
    }

    // -------------------------------------------------------------------------
    // Rendering
    // -------------------------------------------------------------------------

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // All labels are drawn in renderBg and the render methods below
    }

    /**
     * Draws only static backgrounds; item icons, counts and panels are drawn later in render,
     * after the superclass has drawn slots.
     */
    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;

        QuantumTheme.panel(g, x, y, imageWidth, imageHeight);
        QuantumTheme.title(g, font, "DRATALIX", x + 8, y + 8);

        // Search field background (the box itself is a real widget)
        QuantumTheme.field(g, x + layout.searchX, y + layout.searchY, layout.searchW, 12);
        // The placeholder is drawn only while the box is empty, so it never overlaps typed text.
        if (searchBox != null && searchBox.getValue().isEmpty()) {
            g.drawString(font, "Suche  @mod  #tag", x + layout.searchX + 3, y + layout.searchY + 2, 0xFF6F93A3, false);
        }

        // Storage grid
        int gx = x + layout.gridX;
        int gy = y + layout.gridY;
        QuantumTheme.section(g, gx, gy, layout.gridW(), layout.gridH());
        // Grid slot frames are left out while a panel is open, because the panel covers the same
        // area.
        if (panel == Panel.NONE) {
            for (int row = 0; row < layout.gridRows; row++) {
                for (int col = 0; col < layout.gridCols; col++) {
                    QuantumTheme.slot(g, gx + col * 18, gy + row * 18);
                }
            }
        }

        // Crafting area (only on crafting terminals)
        if (hasCraft) {
            // The 3x3 grid sits at the layout's craft origin and the result slot at its own
            // derived position, matching what applySlotPositions gave the menu.
            int cx = x + layout.craftX;
            int cy = y + layout.craftY;
            QuantumTheme.section(g, cx, cy, 54, 54);
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 3; col++) {
                    QuantumTheme.slot(g, cx + col * 18, cy + row * 18);
                }
            }
            int rx = x + layout.resultX();
            int ry = y + layout.resultY();
            QuantumTheme.section(g, rx, ry, 18, 18);
            QuantumTheme.slot(g, rx, ry);
            // The arrow between the crafting grid and the result slot is placed just right of the
            // 54-pixel grid, near its vertical middle.
            g.drawString(font, ">", cx + 54 + 4, cy + 23, 0xFF00E5FF, false);
            QuantumTheme.label(g, font, "CRAFTING", cx, cy - 10, rx + 18);
        }

        // Player inventory
        int ix = x + layout.invX;
        int iy = y + layout.invY;
        QuantumTheme.section(g, ix, iy, 162, 54);
        // Three rows of nine slots, 18 pixels apart, for the 162 x 54 main inventory block.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                QuantumTheme.slot(g, ix + col * 18, iy + row * 18);
            }
        }
        // The hotbar row's y comes from the layout, so it moves together with the inventory
        // region.
        int hy = y + layout.hotbarY();
        QuantumTheme.section(g, ix, hy, 162, 18);
        for (int col = 0; col < 9; col++) {
            QuantumTheme.slot(g, ix + col * 18, hy);
        }
        QuantumTheme.label(g, font, "INVENTAR", ix, iy - 10, ix + 162);
    }

    /**
     * Also determines which entry is under the cursor, so it has to run before the tooltip code in
     * render.
     */
    private void renderStorage(GuiGraphics g, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        int gx = x + layout.gridX;
        int gy = y + layout.gridY;

        // The page number is derived from scrollRow: with 12 total rows and 6 visible rows there
        // are 2 pages, and scrollRow 3 shows page 3/6+1 = 1.
        String info = visible.size() + " Sorten";
        int totalRows = (visible.size() + layout.gridCols - 1) / layout.gridCols;
        int totalPages = Math.max(1, (totalRows + layout.gridRows - 1) / layout.gridRows);
        int page = Math.min(totalPages, scrollRow / layout.gridRows + 1);
        if (totalPages > 1) info += "  Seite " + page + "/" + totalPages;
        int infoW = font.width(info);
        QuantumTheme.label(g, font, settings.favoritesOnly ? "FAVORITEN" : "SPEICHER", gx, gy - 10,
                gx + layout.gridW() - infoW - 4);
        g.drawString(font, info, gx + layout.gridW() - infoW, gy - 10, 0xFF6F93A3, false);

        List<NetworkItem> all = menu.getClientEntries();
        hoveredStack = ItemStack.EMPTY;
        hoveredCount = 0;
        hoveredFavorite = false;

        // first is the list position of the top-left cell; cells fill row by row across gridCols.
        int first = scrollRow * layout.gridCols;
        int cells = layout.gridCols * layout.gridRows;
        for (int cell = 0; cell < cells; cell++) {
            int listPos = first + cell;
            // Cells past the end of the list stay as empty slots.
            if (listPos >= visible.size()) break;
            int entryIndex = visible.get(listPos);
            // Skips any index outside the current entry list instead of throwing.
            if (entryIndex >= all.size()) continue;

            NetworkItem entry = all.get(entryIndex);
            if (entry.prototype().isEmpty()) continue;

            // Cell 10 with 9 columns lands in column 1 of row 1, that is at gx + 18, gy + 18.
            int sx = gx + (cell % layout.gridCols) * 18;
            int sy = gy + (cell / layout.gridCols) * 18;

            // Favorites get a tinted background and a small mark in the top-left corner.
            boolean favorite = settings.isFavorite(itemId(entry.prototype()));
            if (favorite) {
                g.fill(sx + 1, sy + 1, sx + 17, sy + 17, 0x33FFC400);
                g.fill(sx + 1, sy + 1, sx + 4, sy + 2, 0xFFFFC400);
                g.fill(sx + 1, sy + 1, sx + 2, sy + 4, 0xFFFFC400);
            }
            // A count of zero or less marks an entry listed without stock, which the click handler
            // treats as something to craft.
            boolean craftOnly = entry.count() <= 0;
            // A craft-only entry has nothing stored yet: it gets a tinted background, no count
            // and a small label instead.
            if (craftOnly) {
                g.fill(sx + 1, sy + 1, sx + 17, sy + 17, 0x2200E5FF);
            }
            // Icon and decorations are drawn 1 pixel inside the 18-pixel cell; craft-only entries
            // pass an empty count string.
            g.renderItem(entry.prototype(), sx + 1, sy + 1);
            g.renderItemDecorations(font, entry.prototype(), sx + 1, sy + 1,
                    craftOnly ? "" : formatCount(entry.count()));
            if (craftOnly) {
                drawCraftTag(g, sx, sy);
            }

            // Hover is not tracked in edit mode, so no item tooltip appears while regions are
            // dragged.
            if (!editMode && mouseX >= sx && mouseX < sx + 18 && mouseY >= sy && mouseY < sy + 18) {
                g.fill(sx + 1, sy + 1, sx + 17, sy + 17, 0x4000E5FF);
                hoveredStack = entry.prototype();
                hoveredCount = entry.count();
                hoveredFavorite = favorite;
            }
        }

        // Scroll bar, always at the right edge of the storage
        int trackH = layout.gridH();
        // The thumb shrinks with the share of rows visible, but never below 12 pixels: a 108-pixel
        // track with 6 visible rows and maxScroll 4 gives 108*6/10 = 64, and at scrollRow 2 it
        // sits (108-64)*2/4 = 22 pixels down.
        int maxScroll = maxScrollRow();
        // When nothing scrolls the thumb fills the whole track.
        int thumbH = maxScroll == 0 ? trackH : Math.max(12, trackH * layout.gridRows / (maxScroll + layout.gridRows));
        int thumbY = maxScroll == 0 ? gy : gy + (trackH - thumbH) * scrollRow / maxScroll;
        QuantumTheme.scrollbar(g, x + layout.scrollX(), gy, trackH, thumbY, thumbH);
    }

    /** Half-size "Craft" label in the lower right corner of a craft-only cell. */
    private void drawCraftTag(GuiGraphics g, int sx, int sy) {
        String tag = "Craft";
        g.pose().pushPose();
        // Pushed forward in z so the label draws above the item icon rendered into the same cell.
        g.pose().translate(0, 0, 220);
        g.pose().scale(0.5F, 0.5F, 1.0F);
        int w = font.width(tag);
        // At half scale, coordinates are doubled so the text's right edge ends at sx + 17 on
        // screen and its top at sy + 11.
        g.drawString(font, tag, (sx + 17) * 2 - w, (sy + 11) * 2, 0xFF00E5FF, true);
        g.pose().popPose();
    }

    // -------------------------------------------------------------------------
    // Craft dialog (right-click on a craftable item)
    // -------------------------------------------------------------------------

    /** The common amounts offered by the dialog; any other amount goes through the text box. */
    private static final int[] CRAFT_MENGEN = {1, 16, 64};

    /**
     * Doubles as the dialog's open flag: any non-empty stack means open.
     */
    private ItemStack craftDialogItem = ItemStack.EMPTY;
    /**
     * Digits-only amount box for the dialog; hidden while the dialog is closed.
     */
    private EditBox craftBox;
    /**
     * Filled while the dialog is drawn, so clicks are tested against the last drawn buttons.
     */
    private final List<PanelHit> craftHits = new ArrayList<>();

    /** The dialog box, centred over the whole window. */
    private int[] craftDialogRect() {
        // For example a 200 x 180 window puts the 168 x 92 box 16 pixels in from the left and 44
        // pixels down.
        int w = 168;
        int h = 92;
        return new int[]{leftPos + (imageWidth - w) / 2, topPos + (imageHeight - h) / 2, w, h};
    }

    /**
     * Only the item prototype is kept; focusing the box lets the player type an amount
     * immediately.
     */
    private void openCraftDialog(NetworkItem entry) {
        craftDialogItem = entry.prototype();
        if (craftBox != null) {
            int[] r = craftDialogRect();
            // Placed 3 pixels inside the field that renderCraftDialog draws at y + 64, the same
            // inset the placeholder text uses.
            craftBox.setPosition(r[0] + 11, r[1] + 68);
            craftBox.setValue("");
            craftBox.setVisible(true);
            craftBox.setFocused(true);
            setFocused(craftBox);
        }
    }

    /**
     * Clears the item and the stale hit list; unfocusing the box keeps keys from going to a hidden
     * field.
     */
    private void closeCraftDialog() {
        craftDialogItem = ItemStack.EMPTY;
        craftHits.clear();
        if (craftBox != null) {
            craftBox.setVisible(false);
            craftBox.setFocused(false);
        }
    }

    /**
     * Open exactly while craftDialogItem is non-empty.
     */
    private boolean craftDialogOpen() { return !craftDialogItem.isEmpty(); }

    /**
     * Zero or negative amounts do nothing and leave the dialog open, so an empty or "0" box cannot
     * close it by accident.
     */
    private void orderCraft(int amount) {
        if (amount <= 0 || craftDialogItem.isEmpty()) return;
        PacketDistributor.sendToServer(
                new TerminalCraftPayload(menu.containerId, craftDialogItem, amount));
        closeCraftDialog();
    }

    /** The small modal box drawn over the window: pick a common amount or type your own. */
    private void renderCraftDialog(GuiGraphics g, int mouseX, int mouseY) {
        int[] r = craftDialogRect();
        int x = r[0];
        int y = r[1];
        int w = r[2];
        int h = r[3];

        // Dim the terminal behind the dialog
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xAA050A0E);
        // The dialog is drawn after everything else in render, so it appears above the grid,
        // panels and slots.
        QuantumTheme.panel(g, x, y, w, h);
        QuantumTheme.title(g, font, "HERSTELLEN", x + 8, y + 7);

        // What is about to be crafted, with its name shortened to fit
        QuantumTheme.slot(g, x + 8, y + 20);
        g.renderItem(craftDialogItem, x + 9, y + 21);
        // The name loses two characters at a time until it fits in w - 40, that is 128 pixels, or
        // is down to three characters.
        String name = craftDialogItem.getHoverName().getString();
        while (font.width(name) > w - 40 && name.length() > 3) name = name.substring(0, name.length() - 2);
        g.drawString(font, name, x + 30, y + 25, 0xFFD2ECF5, false);

        craftHits.clear();

        // Common amounts across one row
        int bw = (w - 16 - 8) / 3;
        // Each button is (168 - 16 - 8) / 3 = 48 wide with 4-pixel gaps, so they start at x+8,
        // x+60 and x+112.
        for (int i = 0; i < CRAFT_MENGEN.length; i++) {
            int bx = x + 8 + i * (bw + 4);
            int by = y + 44;
            boolean hover = mouseX >= bx && mouseX < bx + bw && mouseY >= by && mouseY < by + 14;
            QuantumTheme.button(g, font, String.valueOf(CRAFT_MENGEN[i]), bx, by, bw, 14, hover);
            craftHits.add(new PanelHit(bx, by, bw, 14, HIT_CRAFT_MENGE, CRAFT_MENGEN[i]));
        }

        // The free-amount field and the start button
        QuantumTheme.field(g, x + 8, y + 64, w - 60, 12);
        // The placeholder is only shown while the box is empty.
        if (craftBox != null && craftBox.getValue().isEmpty()) {
            g.drawString(font, "eigene Menge", x + 11, y + 68, 0xFF6F93A3, false);
        }
        // The START button sits 8 pixels from the right edge, beside the field, which is w - 60
        // wide.
        int okX = x + w - 48;
        boolean okHover = mouseX >= okX && mouseX < okX + 40 && mouseY >= y + 63 && mouseY < y + 77;
        QuantumTheme.button(g, font, "START", okX, y + 63, 40, 14, okHover);
        // Index 0 is unused for START; the amount is read from the box when it is clicked.
        craftHits.add(new PanelHit(okX, y + 63, 40, 14, HIT_CRAFT_START, 0));

        // Centred at the bottom of the box; the click and ESC handling it describes lives in
        // mouseClicked and keyPressed.
        String hinweis = "Klick daneben oder ESC schliesst";
        g.drawString(font, hinweis, x + (w - font.width(hinweis)) / 2, y + h - 12, 0xFF6F93A3, false);
    }

    /** @return true if one of the dialog's buttons was clicked. */
    private boolean craftDialogClicked(double mouseX, double mouseY) {
        // Returns true for any hit even when orderCraft ignores the amount, so a click on START
        // with an empty box keeps the dialog open rather than closing it.
        for (PanelHit hit : craftHits) {
            if (mouseX >= hit.x() && mouseX < hit.x() + hit.w()
                    && mouseY >= hit.y() && mouseY < hit.y() + hit.h()) {
                if (hit.kind() == HIT_CRAFT_MENGE) {
                    orderCraft(hit.index());
                } else {
                    orderCraft(eigeneMenge());
                }
                return true;
            }
        }
        return false;
    }

    /** The amount typed into the dialog, or 0. */
    private int eigeneMenge() {
        // Null only before init.
        if (craftBox == null) return 0;
        String text = craftBox.getValue().trim();
        if (text.isEmpty()) return 0;
        try {
            // Six digits allow up to 999,999, which is clamped to 100,000; parse errors and
            // negative values give 0, which orderCraft rejects.
            return Math.max(0, Math.min(100000, Integer.parseInt(text)));
        } catch (NumberFormatException keineZahl) {
            return 0;
        }
    }

    // -------------------------------------------------------------------------
    // Toolbar panels (NET / FLU / AUT / AUFT / CFG)
    // -------------------------------------------------------------------------

    private String panelTitle() {
        // NONE has no title; the default branch returns an empty string.
        return switch (panel) {
            case NET -> "NETZWERK";
            case FLU -> "FLUESSIGKEITEN";
            case AUT -> "AUTOMATISIERUNG";
            case AUFT -> "AUFTRAEGE";
            case CFG -> "EINSTELLUNGEN";
            default -> "";
        };
    }

    /** The panel takes over the storage area, which is not used as long as it is open. */
    private int[] panelRect() {
        // The 8 extra pixels cover the column beside the grid, so the panel spans the same width
        // as the grid's edit region.
        return new int[]{leftPos + layout.gridX, topPos + layout.gridY, layout.gridW() + 8, layout.gridH()};
    }

    /** Draws the panel and clips its content to the storage area; scrollable like every list here. */
    private void renderPanel(GuiGraphics g, int mouseX, int mouseY) {
        // Panel contents are drawn at a y shifted up by panelScroll and clipped by the scissor, so
        // scrolling only changes the start position.
        int[] r = panelRect();
        int x = r[0];
        int y = r[1];
        int w = r[2];
        int h = r[3];

        // Each renderer below registers its clickable areas again as it draws them.
        panelHits.clear();
        QuantumTheme.label(g, font, panelTitle(), x, y - 10, x + w);
        g.fill(x, y, x + w, y + h, 0xFF0B1218);

        g.enableScissor(x, y, x + w, y + h);
        // Each sub-renderer returns the y after its last line; that end minus top is the content
        // height.
        int top = y + 3 - panelScroll;
        int end = switch (panel) {
            case NET -> renderNetPanel(g, x + 4, top, w - 8);
            case FLU -> renderFluPanel(g, x + 4, top, w - 8, mouseX, mouseY);
            case AUT -> renderAutPanel(g, x + 4, top, w - 8, mouseX, mouseY);
            case AUFT -> renderAuftPanel(g, x + 4, top, w - 8, mouseX, mouseY);
            case CFG -> renderCfgPanel(g, x + 4, top, w - 8, mouseX, mouseY);
            default -> top;
        };
        g.disableScissor();

        // With a 108-pixel panel and 200 pixels of content, maxScroll is 92 and the thumb is
        // max(12, 108*108/200) = 58 pixels tall.
        panelContentHeight = end - top + 4;
        int maxScroll = Math.max(0, panelContentHeight - h);
        if (panelScroll > maxScroll) panelScroll = maxScroll;
        if (panelScroll < 0) panelScroll = 0;
        if (maxScroll > 0) {
            int thumbH = Math.max(12, h * h / panelContentHeight);
            int thumbY = y + (h - thumbH) * panelScroll / maxScroll;
            QuantumTheme.scrollbar(g, x + w - 6, y, h, thumbY, thumbH);
        }
    }

    /** Two stats per line, values right-aligned in the same column so they line up. */
    private int twoColumns(GuiGraphics g, int x, int y, int w,
                           String leftKey, String leftValue, String rightKey, String rightValue) {
        // Left values end 6 pixels before the middle, right values end at the right edge; passing
        // a null right key draws a single pair.
        int half = w / 2;
        g.drawString(font, leftKey, x, y, 0xFF6F93A3, false);
        g.drawString(font, leftValue, x + half - 6 - font.width(leftValue), y, 0xFFD2ECF5, false);
        if (rightKey != null) {
            g.drawString(font, rightKey, x + half + 4, y, 0xFF6F93A3, false);
            g.drawString(font, rightValue, x + w - font.width(rightValue), y, 0xFFD2ECF5, false);
        }
        return y + LINE;
    }

    /** @return the y position after the panel, so the caller can work out the scrollable height */
    private int renderNetPanel(GuiGraphics g, int x, int y, int w) {
        // The status arrives asynchronously; until then a loading line is shown and the panel is
        // one line tall.
        TerminalStatusPayload s = menu.getClientStatus();
        if (s == null) {
            g.drawString(font, "\u00a77Netzwerkdaten werden geladen ...", x, y, 0xFF6F93A3, false);
            return y + LINE;
        }

        // The reason is appended only when it is non-empty.
        String head = "Status: " + s.status();
        if (!s.reason().isEmpty()) head += " \u00a77(" + s.reason() + "\u00a77)";
        g.drawString(font, head, x, y, 0xFFD2ECF5, false);
        y += LINE + 2;

        // Blocks
        y = twoColumns(g, x, y, w, "Controller", String.valueOf(s.controllers()), "Kabel", String.valueOf(s.cables()));
        // Each twoColumns call draws one line and returns the y after it.
        y = twoColumns(g, x, y, w, "Drive Racks", String.valueOf(s.racks()), "Terminals", String.valueOf(s.terminals()));
        y = twoColumns(g, x, y, w, "Busse", String.valueOf(s.buses()), "Bloecke gesamt", String.valueOf(s.nodes()));
        y += 3;

        // Devices against the device limit
        boolean over = s.devices() > s.deviceLimit();
        // Exceeding the limit turns both the count text and the bar red.
        g.drawString(font, "Geraete", x, y, 0xFF6F93A3, false);
        String devText = s.devices() + " / " + s.deviceLimit();
        g.drawString(font, devText, x + w - font.width(devText), y, over ? 0xFFFF6060 : 0xFFD2ECF5, false);
        y += LINE;
        // A limit of zero or less shows an empty bar instead of dividing by zero.
        QuantumTheme.bar(g, x, y, w, 5, s.deviceLimit() <= 0 ? 0 : (double) s.devices() / s.deviceLimit(),
                over ? 0xFFFF6060 : 0xFF00E5FF);
        // Moves past the 5-pixel bar to the next label.
        y += BUS_ROW - LINE;

        // Storage space
        g.drawString(font, "Speicher", x, y, 0xFF6F93A3, false);
        // Used and total storage are shortened with formatFE, so 12,345 SU shows as 12K.
        String suText = formatFE(s.usedSU()) + " / " + formatFE(s.totalSU()) + " SU";
        g.drawString(font, suText, x + w - font.width(suText), y, 0xFFD2ECF5, false);
        y += LINE;
        // A total of zero or less gives an empty bar instead of a division by zero.
        QuantumTheme.bar(g, x, y, w, 5, s.totalSU() <= 0 ? 0 : (double) s.usedSU() / s.totalSU(), 0xFF00E5FF);
        y += BUS_ROW - LINE;

        // With energy disabled, the energy section is replaced by a notice and the type count
        // moves to its own line.
        if (s.energyOn()) {
            g.drawString(font, "Strom", x, y, 0xFF6F93A3, false);
            String feText = formatFE(s.energy()) + " / " + formatFE(s.energyCapacity()) + " FE";
            g.drawString(font, feText, x + w - font.width(feText), y, 0xFFD2ECF5, false);
            y += LINE;
            QuantumTheme.bar(g, x, y, w, 5, s.energyCapacity() <= 0 ? 0 : (double) s.energy() / s.energyCapacity(), 0xFF7CE38B);
            y += BUS_ROW - LINE;
            // The drain arrives in thousandths per tick, so 2500 is shown as "2.5 FE/t".
            y = twoColumns(g, x, y, w, "Verbrauch",
                    String.format(java.util.Locale.ROOT, "%.1f FE/t", s.drainMilli() / 1000.0),
                    "Sorten", String.valueOf(s.types()));
        } else {
            g.drawString(font, "\u00a77Energie ist in der Config abgeschaltet.", x, y, 0xFF6F93A3, false);
            y += LINE;
            y = twoColumns(g, x, y, w, "Sorten", String.valueOf(s.types()), null, null);
        }
        // The returned y lets renderPanel measure the content height for scrolling.
        return y;
    }

    /** Short form for large FE and SU values. */
    private static String formatFE(long value) {
        // Plain digits up to 9,999, then truncated thousands up to 9,999,999 (12,345 gives "12K"),
        // then millions (12,345,678 gives "12M").
        if (value < 10_000) return String.valueOf(value);
        if (value < 10_000_000) return (value / 1_000) + "K";
        return (value / 1_000_000) + "M";
    }

    /** Millibuckets, shown as buckets with one decimal from 1000 mB on. */
    private static String formatMB(long mb) {
        // 999 gives "999 mB", 1,500 gives "1.5 B", and 2,500,000 gives "2.5 kB".
        if (mb < 1_000) return mb + " mB";
        if (mb < 1_000_000) return String.format(java.util.Locale.ROOT, "%.1f B", mb / 1000.0);
        return String.format(java.util.Locale.ROOT, "%.1f kB", mb / 1_000_000.0);
    }

    /** Draws a fluid's still texture from the block atlas, tinted with the fluid's tint colour. */
    private void drawFluid(GuiGraphics g, int x, int y, net.neoforged.neoforge.fluids.FluidStack stack) {
        // Empty stacks and fluids without a still texture draw nothing, leaving only the slot
        // frame.
        if (stack.isEmpty()) return;
        net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions ext =
                net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions.of(stack.getFluid());
        net.minecraft.resources.ResourceLocation texture = ext.getStillTexture(stack);
        if (texture == null) return;
        var sprite = net.minecraft.client.Minecraft.getInstance()
                .getTextureAtlas(net.minecraft.world.inventory.InventoryMenu.BLOCK_ATLAS).apply(texture);
        // The tint is packed ARGB; each byte is split out and scaled to 0..1 as the colour and
        // alpha the blit is drawn with.
        int argb = ext.getTintColor(stack);
        g.blit(x, y, 0, 16, 16, sprite,
                ((argb >> 16) & 0xFF) / 255.0F,
                ((argb >> 8) & 0xFF) / 255.0F,
                (argb & 0xFF) / 255.0F,
                ((argb >> 24) & 0xFF) / 255.0F);
    }

    /** Each fluid once with the summed amount of all tanks holding it, largest first. */
    private java.util.List<net.neoforged.neoforge.fluids.FluidStack> mergedFluids() {
        // Merging is a linear scan over the sums so far; fluids that are equal but have different
        // components stay on separate rows.
        java.util.List<net.neoforged.neoforge.fluids.FluidStack> sums = new java.util.ArrayList<>();
        for (var tank : menu.getClientTanks()) {
            if (tank.content().isEmpty()) continue;
            boolean merged = false;
            for (net.neoforged.neoforge.fluids.FluidStack sum : sums) {
                if (net.neoforged.neoforge.fluids.FluidStack.isSameFluidSameComponents(sum, tank.content())) {
                    sum.grow(tank.amount());
                    merged = true;
                    break;
                }
            }
            // A copy is stored so that grow never changes a stack still referenced by the tank
            // list.
            if (!merged) sums.add(tank.content().copy());
        }
        // Sorted by descending amount; negating the int amount turns ascending order into
        // descending.
        sums.sort(java.util.Comparator.comparingInt(s -> -s.getAmount()));
        return sums;
    }

    /**
     * Rebuilds the merged list at click time and returns null for an index outside it.
     */
    private net.neoforged.neoforge.fluids.FluidStack fluidRowAt(int index) {
        java.util.List<net.neoforged.neoforge.fluids.FluidStack> sums = mergedFluids();
        return index >= 0 && index < sums.size() ? sums.get(index) : null;
    }

    /**
     * The overall totals are summed from the raw tanks, not from the merged list.
     */
    private int renderFluPanel(GuiGraphics g, int x, int y, int w, int mouseX, int mouseY) {
        java.util.List<de.dratalix.quantumstorage.network.payload.FluidInfo> tanks = menu.getClientTanks();
        // Without tanks only a help text is shown and no clickable rows are registered.
        if (tanks.isEmpty()) {
            g.drawString(font, "\u00a77Keine TQ-Tanks im Netz.", x, y, 0xFF6F93A3, false);
            y += LINE;
            g.drawString(font, "\u00a78Ein Tank muss an einem Kabel mit Item-Ader haengen,", x, y, 0xFF6F93A3, false);
            y += LINE;
            g.drawString(font, "\u00a78sonst kennt ihn das Netz nicht.", x, y, 0xFF6F93A3, false);
            y += LINE;
            return y;
        }

        java.util.List<net.neoforged.neoforge.fluids.FluidStack> sums = mergedFluids();
        long used = 0;
        long capacity = 0;
        // Sums are long, so many large tanks cannot overflow the totals.
        for (var tank : tanks) {
            capacity += tank.capacity();
            used += tank.amount();
        }

        // Total fill of all tanks
        g.drawString(font, "Gesamt", x, y, 0xFF6F93A3, false);
        // Both sides use formatMB, for example "4.0 B / 16.0 B".
        String total = formatMB(used) + " / " + formatMB(capacity);
        g.drawString(font, total, x + w - font.width(total), y, 0xFFD2ECF5, false);
        y += LINE;
        QuantumTheme.bar(g, x, y, w, 5, capacity <= 0 ? 0 : (double) used / capacity, 0xFF00E5FF);
        y += BUS_ROW - LINE;

        // Fill or drain the network's fluids straight via the terminal
        g.drawString(font, "\u00a78Behaelter auf den Zeiger nehmen: Links fuellt ihn aus dem Netz.",
                x, y, 0xFF6F93A3, false);
        y += LINE;
        // The hover band spans the full row, 2 pixels beyond the text on each side, the same
        // rectangle registered as the hit.
        boolean inHover = mouseX >= x - 2 && mouseX < x + w + 2
                && mouseY >= y - 2 && mouseY < y + LINE - 2;
        if (inHover) {
            g.fill(x - 2, y - 2, x + w + 2, y + LINE - 2, 0x2200E5FF);
        }
        g.drawString(font, "Behaelter ins Netz leeren", x, y, 0xFFD2ECF5, false);
        String hint = "klicken";
        g.drawString(font, hint, x + w - font.width(hint), y, 0xFF00E5FF, false);
        // One row-wide hit with index 0; panelClicked acts on it only for the left button.
        panelHits.add(new PanelHit(x - 2, y - 2, w + 4, LINE, HIT_FLUID_IN, 0));
        y += LINE + 4;

        // The fluids in the network, merged
        if (sums.isEmpty()) {
            g.drawString(font, "\u00a77Alle Tanks sind leer.", x, y, 0xFF6F93A3, false);
            y += LINE + 2;
        }
        // Row index i is registered as the hit index and is looked up in the merged list again on
        // click.
        for (int i = 0; i < sums.size(); i++) {
            net.neoforged.neoforge.fluids.FluidStack stack = sums.get(i);
            QuantumTheme.slot(g, x, y);
            drawFluid(g, x + 1, y + 1, stack);
            // Only the 18-pixel icon is clickable, not the text beside it.
            panelHits.add(new PanelHit(x, y, 18, 18, HIT_FLUID, i));
            if (mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18) {
                g.fill(x + 1, y + 1, x + 17, y + 17, 0x4000E5FF);
            }
            int tx = x + 22;
            g.drawString(font, stack.getHoverName().getString(), tx, y + 1, 0xFFD2ECF5, false);
            String amount = formatMB(stack.getAmount());
            g.drawString(font, amount, x + w - font.width(amount), y + 1, 0xFF00E5FF, false);
            g.drawString(font, "\u00a78Links: Behaelter fuellen   Rechts: ins Netz kippen", tx, y + 11, 0xFF6F93A3, false);
            // Each fluid row is BUS_ROW + 2 tall, fitting the icon and two text lines.
            y += BUS_ROW + 2;
        }

        // The individual tanks: where the stock physically sits, and each one's share
        y += 2;
        g.drawString(font, "\u00a77Tanks (" + tanks.size() + ")", x, y, 0xFF6F93A3, false);
        y += LINE + 1;
        // Each tank takes a header line, a 3-pixel bar and a coordinates line.
        for (var tank : tanks) {
            String head = "\u00a7bT" + tank.tier() + " \u00a7f" + tank.fluidName();
            g.drawString(font, head, x, y, 0xFFD2ECF5, false);
            String fill = formatMB(tank.amount()) + " / " + formatMB(tank.capacity());
            g.drawString(font, fill, x + w - font.width(fill), y, 0xFF6F93A3, false);
            y += LINE;
            // A capacity of zero or less gives an empty bar instead of a division by zero.
            QuantumTheme.bar(g, x, y, w, 3, tank.capacity() <= 0 ? 0 : (double) tank.amount() / tank.capacity(), 0xFF00E5FF);
            y += 5;

            // Coordinates are printed as plain x y z.
            g.drawString(font,
                    "\u00a78" + tank.pos().getX() + " " + tank.pos().getY() + " " + tank.pos().getZ(),
                    x, y, 0xFF6F93A3, false);
            y += LINE + 2;
        }
        return y;
    }

    private int renderAutPanel(GuiGraphics g, int x, int y, int w, int mouseX, int mouseY) {
        java.util.List<de.dratalix.quantumstorage.network.payload.BusInfo> buses = menu.getClientBuses();
        // Without buses a help text is shown and no hits are registered.
        if (buses.isEmpty()) {
            g.drawString(font, "\u00a77Keine Import- oder Export-Busse im Netz.", x, y, 0xFF6F93A3, false);
            y += LINE;
            g.drawString(font, "\u00a78Setze einen Bus an eine Kiste oder Maschine.", x, y, 0xFF6F93A3, false);
            y += LINE;
            return y;
        }
        g.drawString(font, "\u00a78Item auf den Zeiger nehmen, dann auf das Feld klicken. Rechts = leeren.",
                x, y, 0xFF6F93A3, false);
        y += LINE + 2;

        // Each bus row is BUS_ROW + 2 tall; its filter slot is the only clickable area.
        for (int i = 0; i < buses.size(); i++) {
            de.dratalix.quantumstorage.network.payload.BusInfo bus = buses.get(i);
            QuantumTheme.slot(g, x, y);
            // An empty filter shows a placeholder mark instead of an item.
            if (!bus.filter().isEmpty()) {
                g.renderItem(bus.filter(), x + 1, y + 1);
            } else {
                g.drawString(font, "*", x + 6, y + 5, 0xFF6F93A3, false);
            }
            // The hit index is the bus's position in getClientBuses(); panelClicked reads the same
            // list when handling the click.
            panelHits.add(new PanelHit(x, y, 18, 18, HIT_BUS, i));
            boolean hover = mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18;
            if (hover) g.fill(x + 1, y + 1, x + 17, y + 17, 0x4000E5FF);

            int tx = x + 22;
            // The title text depends on direction and filter: an export bus without a filter gets
            // one notice, an import bus without a filter another.
            String title = (bus.export() ? "\u00a7bExport" : "\u00a7dImport") + "-Bus T" + bus.tier()
                    + " \u00a77" + (bus.filter().isEmpty()
                    ? (bus.export() ? "\u00a78(kein Filter - steht still)" : "\u00a77alles")
                    : "\u00a7f" + bus.filter().getHoverName().getString());
            g.drawString(font, title, tx, y + 1, 0xFFD2ECF5, false);
            // The second line shows position, transfer rate and whether a target is connected.
            String sub = "\u00a78" + bus.pos().getX() + " " + bus.pos().getY() + " " + bus.pos().getZ()
                    + " \u00a77| " + bus.perSecond() + "/s"
                    + " \u00a77| " + (bus.hasTarget() ? "\u00a7averbunden" : "\u00a7ckein Ziel");
            g.drawString(font, sub, tx, y + 11, 0xFF6F93A3, false);
            // Rows advance the same BUS_ROW + 2 as fluid rows, so the list scrolls in even steps.
            y += BUS_ROW + 2;
        }
        return y;
    }

    /** All crafting cores on the network, one row each, with their current job. */
    private int renderAuftPanel(GuiGraphics g, int x, int y, int w, int mouseX, int mouseY) {
        // Each entry is one crafting core; an empty target marks an idle core.
        java.util.List<de.dratalix.quantumstorage.network.payload.JobInfo> jobs = menu.getClientJobs();
        if (jobs.isEmpty()) {
            g.drawString(font, "\u00a77Kein Handwerks-Kern im Netz.", x, y, 0xFF6F93A3, false);
            y += LINE;
            g.drawString(font, "\u00a78Ohne Kern kann das Netz nichts herstellen.", x, y, 0xFF6F93A3, false);
            y += LINE;
            return y;
        }

        // Counts cores with a non-empty target for the header line.
        int laufen = 0;
        for (var job : jobs) if (!job.target().isEmpty()) laufen++;
        g.drawString(font, "\u00a77" + laufen + " von " + jobs.size()
                + (jobs.size() == 1 ? " Kern arbeitet" : " Kernen arbeiten")
                + " \u00a78- [X] bricht ab", x, y, 0xFF6F93A3, false);
        y += LINE + 2;

        // Running jobs take BUS_ROW + 8 pixels to fit the progress bar at y + 21; idle ones take
        // BUS_ROW + 2.
        for (int i = 0; i < jobs.size(); i++) {
            var job = jobs.get(i);
            boolean laeuft = !job.target().isEmpty();
            QuantumTheme.slot(g, x, y);
            if (laeuft) {
                g.renderItem(job.target(), x + 1, y + 1);
            } else {
                g.drawString(font, "-", x + 7, y + 5, 0xFF6F93A3, false);
            }

            int tx = x + 22;
            // Text width leaves 20 pixels on the right for the cancel button, and
            // plainSubstrByWidth cuts longer lines.
            int textW = w - 22 - 20;
            if (laeuft) {
                String kopf = "\u00a7f" + job.amount() + "x " + job.target().getHoverName().getString();
                g.drawString(font, font.plainSubstrByWidth(kopf, textW), tx, y + 1, 0xFFD2ECF5, false);

                // A stalled job shows its problem instead of the step counter.
                String sub = job.steht()
                        ? "\u00a7c" + job.problem()
                        : "\u00a77Schritt " + job.step() + "/" + job.steps()
                        + " \u00a78(" + Math.round(job.progress() * 100) + "%)";
                g.drawString(font, font.plainSubstrByWidth(sub, textW), tx, y + 11, 0xFF6F93A3, false);

                int barY = y + 21;
                int barW = w - 22;
                g.fill(tx, barY, tx + barW, barY + 3, 0xFF0B1218);
                // Progress is a fraction of the bar: 0.375 on a 100-pixel bar fills 37 pixels and
                // the text shows 38%.
                int fill = (int) (barW * job.progress());
                if (fill > 0) {
                    g.fill(tx, barY, tx + fill, barY + 3, job.steht() ? 0xFFFF5555 : 0xFF00E5FF);
                }

                // The cancel button is registered only for running jobs, with the job's list
                // index.
                int bx = x + w - 16;
                boolean hover = mouseX >= bx && mouseX < bx + 16 && mouseY >= y && mouseY < y + 16;
                g.fill(bx, y, bx + 16, y + 16, hover ? 0x55FF5555 : 0x33FF5555);
                g.drawString(font, "X", bx + 6, y + 4, hover ? 0xFFFF8888 : 0xFFFF5555, false);
                panelHits.add(new PanelHit(bx, y, 16, 16, HIT_JOB_ABBRUCH, i));
                y += BUS_ROW + 8;
            } else {
                // Idle cores show their position instead of a job.
                g.drawString(font, "\u00a78frei", tx, y + 1, 0xFF6F93A3, false);
                String wo = "\u00a78" + job.pos().getX() + " " + job.pos().getY() + " " + job.pos().getZ();
                g.drawString(font, wo, tx, y + 11, 0xFF6F93A3, false);
                y += BUS_ROW + 2;
            }
        }
        return y;
    }

    /** One settings line; the hit zone spans the whole row. */
    private int toggleRow(GuiGraphics g, int x, int y, int w, int mouseX, int mouseY,
                          int index, String label, String value, boolean on) {
        // The hover test uses the same band as the hit rectangle, one row tall starting just above
        // the text.
        boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y - 1 && mouseY < y + LINE - 1;
        if (hover) g.fill(x - 2, y - 2, x + w + 2, y + LINE - 2, 0x2200E5FF);
        g.drawString(font, label, x, y, 0xFFD2ECF5, false);
        g.drawString(font, value, x + w - font.width(value), y, on ? 0xFF00E5FF : 0xFF6F93A3, false);
        // The index identifies the row for applyCfgToggle, so rows and switch cases must keep the
        // same numbering.
        panelHits.add(new PanelHit(x - 2, y - 2, w + 4, LINE, HIT_CFG, index));
        return y + LINE + 2;
    }

    /** @return the y position after the last row */
    private int renderCfgPanel(GuiGraphics g, int x, int y, int w, int mouseX, int mouseY) {
        // Rows 0 to 6 are drawn in the same order as the cases in applyCfgToggle.
        y = toggleRow(g, x, y, w, mouseX, mouseY, 0, "Sortierung",
                sortMode == SortMode.COUNT ? "Anzahl" : "A-Z", true);
        y = toggleRow(g, x, y, w, mouseX, mouseY, 1, "Zahlen",
                settings.shortNumbers ? "kurz (1K)" : "genau", settings.shortNumbers);
        y = toggleRow(g, x, y, w, mouseX, mouseY, 2, "Nur Favoriten zeigen",
                settings.favoritesOnly ? "an" : "aus", settings.favoritesOnly);
        y = toggleRow(g, x, y, w, mouseX, mouseY, 3, "Favoriten zuerst",
                settings.favoritesFirst ? "an" : "aus", settings.favoritesFirst);
        // Row 4 is highlighted while swapClicks is off, that is while a left click takes the whole
        // stack.
        y = toggleRow(g, x, y, w, mouseX, mouseY, 4, "Linksklick holt",
                settings.swapClicks ? "1 Stueck" : "ganzen Stapel", !settings.swapClicks);
        y = toggleRow(g, x, y, w, mouseX, mouseY, 5, "Netz-Menge im Tooltip",
                settings.netTooltip ? "an" : "aus", settings.netTooltip);
        // The value shows how many favorites are stored; clicking clears them.
        y = toggleRow(g, x, y, w, mouseX, mouseY, 6, "Favoriten loeschen",
                settings.favorites.size() + " gemerkt", false);

        // Two hint lines close the panel and count towards its scroll height.
        y += 2;
        g.drawString(font, "\u00a78Mittlere Maustaste im Raster macht ein Item zum Favoriten.", x, y, 0xFF6F93A3, false);
        y += LINE;
        g.drawString(font, "\u00a78Gilt nur fuer dich und bleibt gespeichert.", x, y, 0xFF6F93A3, false);
        y += LINE;
        return y;
    }

    /**
     * Each case flips one setting and the settings are saved; an unknown index returns without
     * saving.
     */
    private void applyCfgToggle(int index) {
        switch (index) {
            // toggleSort already saves and resets the scroll, and the save below runs once more.
            case 0 -> toggleSort();
            case 1 -> settings.shortNumbers = !settings.shortNumbers;
            case 2 -> { settings.favoritesOnly = !settings.favoritesOnly; scrollRow = 0; }
            case 3 -> { settings.favoritesFirst = !settings.favoritesFirst; scrollRow = 0; }
            case 4 -> settings.swapClicks = !settings.swapClicks;
            case 5 -> settings.netTooltip = !settings.netTooltip;
            // favoritesOnly is switched off together with the clear, since with no favorites left
            // it would hide every entry.
            case 6 -> { settings.favorites.clear(); settings.sanitize(); settings.favoritesOnly = false; scrollRow = 0; }
            default -> { return; }
        }
        saveSettings();
    }

    /** Edit-mode overlay: frames around every movable region plus the resize handle. */
    private void renderEditOverlay(GuiGraphics g, int mouseX, int mouseY) {
        // Uses bounds, like the click handler, so what is outlined is exactly what can be grabbed;
        // the crafting region exists only on crafting terminals.
        for (Region r : Region.values()) {
            if (r == Region.CRAFT && !hasCraft) continue;
            int[] b = bounds(r);
            boolean active = dragged == r;
            QuantumTheme.editOutline(g, leftPos + b[0], topPos + b[1], b[2], b[3], active);
            String label = name(r);
            int lx = leftPos + b[0];
            // The label goes above the region when there are at least LINE pixels of room,
            // otherwise just inside its top edge.
            int ly = b[1] >= LINE ? topPos + b[1] - 10 : topPos + b[1] + 1;
            g.fill(lx, ly - 1, lx + font.width(label) + 3, ly + 9, 0xDD000000);
            g.drawString(font, label, lx + 1, ly, 0xFFFFC400, false);
        }

        // Drag the grid's corner handle to change its size
        QuantumTheme.handle(g, leftPos + layout.gridX + layout.gridW() + 8 - 5,
                topPos + layout.gridY + layout.gridH() - 5);

        String hint = "Bereiche ziehen  -  gelbes Eck unten rechts = Rastergroesse"
                + "  -  ESC oder LAYOUT beendet";
        // The hint is drawn below the window's bottom edge, so it does not cover any region.
        g.drawString(font, hint, leftPos + (imageWidth - font.width(hint)) / 2, topPos + imageHeight + 5, 0xFFFFC400, true);
    }

    /**
     * Labels shown in the edit overlay for each region.
     */
    private static String name(Region r) {
        return switch (r) {
            case SEARCH -> "SUCHE";
            case TOOLBAR -> "KNOEPFE";
            case CRAFT -> "CRAFTING";
            case INVENTORY -> "INVENTAR";
            case GRID -> "SPEICHER";
        };
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Must run before anything reads visible, including renderStorage and the cell hit tests
        // on later clicks.
        rebuildVisible();
        // The superclass draws the background, slots and widgets; the storage grid and panels are
        // drawn on top.
        super.render(g, mouseX, mouseY, partialTick);
        if (panel == Panel.NONE) {
            renderStorage(g, mouseX, mouseY);
        } else {
            hoveredStack = ItemStack.EMPTY;   // no storage tooltip through an open panel
            renderPanel(g, mouseX, mouseY);
        }

        // In edit mode neither the dialog nor any tooltip is drawn.
        if (editMode) {
            renderEditOverlay(g, mouseX, mouseY);
            return;
        }
        // The open dialog suppresses every tooltip.
        if (craftDialogOpen()) {
            renderCraftDialog(g, mouseX, mouseY);
            return;
        }
        // Vanilla slot tooltips for the inventory and crafting slots.
        renderTooltip(g, mouseX, mouseY);

        // The storage tooltip is shown only with an empty cursor, so it does not hide a carried
        // stack.
        if (!hoveredStack.isEmpty() && menu.getCarried().isEmpty()) {
            List<Component> lines = new ArrayList<>(Screen.getTooltipFromItem(minecraft, hoveredStack));
            // Craft-only entries get a build hint instead of the stock line.
            if (hoveredCount <= 0) {
                // Nothing stored yet: the click will make the network build it
                lines.add(Component.literal("\u00a7bNicht vorraetig - das Netz kann es bauen"));
            } else if (settings.netTooltip) {                 // configurable, see de.dratalix.quantumstorage.client.layout.TerminalSettings
                lines.add(Component.literal("\u00a77Im Netzwerk: \u00a7b" + hoveredCount));
            }
            // The click hints depend on swapClicks, matching the stack or single-item choice in
            // mouseClicked.
            if (hoveredCount > 0) {                 // nothing can be taken out of an empty slot
            lines.add(Component.literal(settings.swapClicks
                    ? "\u00a78Links: 1 Stueck   Rechts: ganzer Stapel"
                    : "\u00a78Links: ganzer Stapel   Rechts: 1 Stueck"));             // configurable, see de.dratalix.quantumstorage.client.layout.TerminalSettings
            }
            // Crafting hints appear from tier 3; a craft-only entry needs only a plain left click,
            // a stocked one needs Shift.
            if (tier() >= 3) {
                lines.add(Component.literal(hoveredCount <= 0
                        ? "\u00a78Linksklick: herstellen lassen"
                        : "\u00a78Umschalt + Klick: herstellen lassen"));
                if (hoveredCount <= 0) {
                    lines.add(Component.literal("\u00a78Rechtsklick: Menge waehlen"));
                }
            }
            // Favorites can only be toggled from tier 5, as in mouseClicked.
            if (tier() >= 5) {
                lines.add(Component.literal(hoveredFavorite
                        ? "\u00a78Mittlere Taste: Favorit entfernen"
                        : "\u00a78Mittlere Taste: als Favorit merken"));
            }
            // Location lines are added last, just before drawing.
            fundortZeilen(lines);
            g.renderComponentTooltip(font, lines, mouseX, mouseY);
        }
    }

    /** The storage item under the cursor, or EMPTY while a panel is open or no item is there. */
    public ItemStack itemUnterMaus(double mouseX, double mouseY) {
        // Nothing is under the cursor while a panel covers the grid.
        if (panel != Panel.NONE) return ItemStack.EMPTY;
        // cellIndexAt already applies the scroll offset and the filtered order.
        int index = cellIndexAt(mouseX, mouseY);
        if (index < 0) return ItemStack.EMPTY;
        List<NetworkItem> all = menu.getClientEntries();
        // An index beyond the entry list yields EMPTY instead of throwing.
        return index < all.size() ? all.get(index).prototype() : ItemStack.EMPTY;
    }

    /** The on-screen rectangle {x, y, w, h} of the storage cell under the cursor, or null. */
    public int[] feldUnterMaus(double mouseX, double mouseY) {
        // Returns null whenever itemUnterMaus finds nothing, so callers get a rectangle only for a
        // filled cell.
        if (panel != Panel.NONE) return null;
        if (itemUnterMaus(mouseX, mouseY).isEmpty()) return null;
        int gx = leftPos + layout.gridX;
        int gy = topPos + layout.gridY;
        // The snapped position ignores scrolling because the rectangle is in screen space: a
        // cursor 40 pixels right of the grid origin gives column 2 at gx + 36.
        int col = (int) ((mouseX - gx) / 18);
        int row = (int) ((mouseY - gy) / 18);
        return new int[]{gx + col * 18, gy + row * 18, 18, 18};
    }

    // -------------------------------------------------------------------------
    // Item locations via Alt
    // -------------------------------------------------------------------------

    private ItemStack fundortGefragt = ItemStack.EMPTY;

    /**
     * Adds the storage locations of the hovered item as tooltip lines while Alt is held.
     * The server is asked once per item; until its answer arrives a placeholder line is shown.
     */
    private void fundortZeilen(List<Component> lines) {
        // Nothing is shown for empty or craft-only entries, which have no stock to locate.
        if (hoveredStack.isEmpty() || hoveredCount <= 0) return;
        // Releasing Alt forgets the last request, so the next press asks the server again.
        if (!Screen.hasAltDown()) {
            lines.add(Component.literal("\u00a78Alt: wo liegt es?"));
            fundortGefragt = ItemStack.EMPTY;
            return;
        }

        // The menu holds the latest answer; null means none for this item has arrived yet.
        de.dratalix.quantumstorage.network.payload.TerminalFundortPayload antwort =
                menu.fundortFuer(hoveredStack);
        if (antwort == null) {
            // A request is sent only when the item differs from the last one asked, so holding Alt
            // does not send a packet every frame.
            if (!net.minecraft.world.item.ItemStack.isSameItemSameComponents(fundortGefragt, hoveredStack)) {
                fundortGefragt = hoveredStack.copyWithCount(1);
                PacketDistributor.sendToServer(
                        new de.dratalix.quantumstorage.network.payload.TerminalFundortFragePayload(
                                menu.containerId, fundortGefragt));
            }
            lines.add(Component.literal("\u00a78Fundort wird gesucht ..."));
            return;
        }
        // An empty answer list gets a single notice line.
        if (antwort.orte().isEmpty()) {
            lines.add(Component.literal("\u00a78Kein Fundort - liegt in keinem Regal dieses Netzes"));
            return;
        }
        lines.add(Component.literal("\u00a77Fundort:"));
        // Each location gives its position and the amount stored there, formatted like grid
        // counts.
        for (de.dratalix.quantumstorage.network.StorageNetwork.Fundort ort : antwort.orte()) {
            String wo = ort.pos().getX() + " " + ort.pos().getY() + " " + ort.pos().getZ();
            // Slot numbers are shown one-based by adding 1 to ort.platz().
            lines.add(Component.literal(ort.kiste()
                    ? "\u00a78 - \u00a77Kiste am Speicher-Bus \u00a78" + wo + " \u00a77(" + formatCount(ort.menge()) + ")"
                    : "\u00a78 - \u00a77Regal \u00a78" + wo + "\u00a77, Karte " + (ort.platz() + 1)
                            + " \u00a78(" + formatCount(ort.menge()) + ")"));
        }
        // Set when the answer holds more locations than it lists.
        if (antwort.mehr()) {
            lines.add(Component.literal("\u00a78 - und weitere"));
        }
    }

    // -------------------------------------------------------------------------
    // Input
    // -------------------------------------------------------------------------

    /** {x, y, w, h} of a region relative to leftPos/topPos — single source of truth for drawing and hit testing. */
    private int[] bounds(Region r) {
        // All coordinates are relative to the window origin; the grid region is 8 pixels wider
        // than gridW, matching the panel rectangle.
        return switch (r) {
            case SEARCH -> new int[]{layout.searchX, layout.searchY, layout.searchW, 12};
            case TOOLBAR -> new int[]{layout.toolbarX, layout.toolbarY, layout.toolbarW, 14};
            case CRAFT -> new int[]{layout.craftX, layout.craftY, layout.craftW(), layout.craftH()};
            case INVENTORY -> new int[]{layout.invX, layout.invY, 9 * 18, layout.invH()};
            case GRID -> new int[]{layout.gridX, layout.gridY, layout.gridW() + 8, layout.gridH()};
        };
    }

    /**
     * Writes only the origin; sizes stay as they are and applyLayout corrects the values
     * afterwards.
     */
    private void setRegionPos(Region r, int nx, int ny) {
        switch (r) {
            case SEARCH -> { layout.searchX = nx; layout.searchY = ny; }
            case TOOLBAR -> { layout.toolbarX = nx; layout.toolbarY = ny; }
            case CRAFT -> { layout.craftX = nx; layout.craftY = ny; }
            case INVENTORY -> { layout.invX = nx; layout.invY = ny; }
            case GRID -> { layout.gridX = nx; layout.gridY = ny; }
        }
    }

    /** The entry index of the storage grid cell under the cursor, or -1. */
    private int cellIndexAt(double mouseX, double mouseY) {
        // Returns an entry index, not a list position, so callers can read the entry directly.
        int gx = leftPos + layout.gridX;
        int gy = topPos + layout.gridY;
        if (mouseX < gx || mouseX >= gx + layout.gridW() || mouseY < gy || mouseY >= gy + layout.gridH()) return -1;
        int col = (int) ((mouseX - gx) / 18);
        int row = (int) ((mouseY - gy) / 18);
        // The row offset adds the scroll: scrollRow 2, 9 columns, row 1, column 3 gives list
        // position 18 + 9 + 3 = 30.
        int listPos = scrollRow * layout.gridCols + row * layout.gridCols + col;
        return listPos < visible.size() ? visible.get(listPos) : -1;
    }

    /**
     * Uses gridW without the extra column, so the area beside the grid does not count for
     * insertion.
     */
    private boolean overGrid(double mouseX, double mouseY) {
        int gx = leftPos + layout.gridX;
        int gy = topPos + layout.gridY;
        return mouseX >= gx && mouseX < gx + layout.gridW() && mouseY >= gy && mouseY < gy + layout.gridH();
    }

    /**
     * Always false with no panel open.
     */
    private boolean overPanel(double mouseX, double mouseY) {
        if (panel == Panel.NONE) return false;
        int[] r = panelRect();
        return mouseX >= r[0] && mouseX < r[0] + r[2] && mouseY >= r[1] && mouseY < r[1] + r[3];
    }

    /** A click on the open panel: a config toggle, a job cancel, a fluid action or a bus filter. */
    private boolean panelClicked(double mouseX, double mouseY, int button) {
        // Scans the hit list from the last frame; the first rectangle containing the cursor
        // decides.
        for (PanelHit hit : panelHits) {
            if (mouseX >= hit.x() && mouseX < hit.x() + hit.w()
                    && mouseY >= hit.y() && mouseY < hit.y() + hit.h()) {
                // Settings rows react only to the left button but consume any button.
                if (hit.kind() == HIT_CFG) {
                    if (button == 0) applyCfgToggle(hit.index());
                    return true;
                }
                if (hit.kind() == HIT_JOB_ABBRUCH) {
                    if (button == 0) {
                        List<de.dratalix.quantumstorage.network.payload.JobInfo> jobs = menu.getClientJobs();
                        // The index is checked against the current job list, which may have
                        // changed since the frame was drawn.
                        if (hit.index() < jobs.size()) {
                            PacketDistributor.sendToServer(
                                    new de.dratalix.quantumstorage.network.payload.TerminalJobCancelPayload(
                                            menu.containerId, jobs.get(hit.index()).pos()));
                        }
                    }
                    return true;
                }
                // Sends an empty fluid with the flag false.
                if (hit.kind() == HIT_FLUID_IN) {
                    if (button == 0) {
                        PacketDistributor.sendToServer(new TerminalFluidActionPayload(
                                menu.containerId, net.neoforged.neoforge.fluids.FluidStack.EMPTY, false));
                    }
                    return true;
                }
                // A right click sends an empty fluid with the flag false; any other button sends
                // one unit of the row's fluid with the flag true.
                if (hit.kind() == HIT_FLUID) {
                    net.neoforged.neoforge.fluids.FluidStack stack = fluidRowAt(hit.index());
                    // A row that no longer exists consumes the click without sending anything.
                    if (stack == null) return true;
                    // Left fills the carried container with this fluid, right empties it into the network
                    PacketDistributor.sendToServer(new TerminalFluidActionPayload(
                            menu.containerId,
                            button == 1
                                    ? net.neoforged.neoforge.fluids.FluidStack.EMPTY
                                    : stack.copyWithAmount(1),
                            button != 1));
                    return true;
                }
                // Any other hit kind is handled as a bus filter slot.
                List<de.dratalix.quantumstorage.network.payload.BusInfo> buses = menu.getClientBuses();
                // An out-of-range index consumes the click without sending.
                if (hit.index() >= buses.size()) return true;
                de.dratalix.quantumstorage.network.payload.BusInfo bus = buses.get(hit.index());

                // The carried item is copied with a count of one, so the payload never carries the
                // whole stack.
                ItemStack carried = menu.getCarried();
                // Left: the carried item as the new filter (one is enough). Right: clear.
                ItemStack wanted = button == 1 || carried.isEmpty()
                        ? ItemStack.EMPTY
                        : carried.copyWithCount(1);
                PacketDistributor.sendToServer(
                        new TerminalBusConfigPayload(menu.containerId, bus.pos(), wanted));
                return true;
            }
        }
        // Dead space inside the panel eats the click without toggling anything
        return true;
    }

    /**
     * Branches are checked in order, and each returns, so at most one of them handles a click.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // --- Edit mode: drag regions instead of interacting -----------------
        if (editMode) {
            // In edit mode only the LAYOUT and RESET buttons stay usable; the rest of the window
            // is used for dragging.
            if (editButton.isMouseOver(mouseX, mouseY)) {
                return editButton.mouseClicked(mouseX, mouseY, button);
            }
            if (resetButton.isMouseOver(mouseX, mouseY)) {
                return resetButton.mouseClicked(mouseX, mouseY, button);
            }

            // Resize handle of the grid
            int hx = leftPos + layout.gridX + layout.gridW() + 8 - 5;
            // The same handle position renderEditOverlay draws at, with a 2-pixel margin and an
            // inclusive 12-pixel box.
            int hy = topPos + layout.gridY + layout.gridH() - 5;
            // The handle is tested before the regions because it lies on the grid region's corner.
            if (mouseX >= hx - 2 && mouseX <= hx + 9 && mouseY >= hy - 2 && mouseY <= hy + 9) {
                resizingGrid = true;
                return true;
            }

            // The first matching region in enum order is grabbed, so where regions overlap the
            // earlier one wins.
            for (Region r : Region.values()) {
                if (r == Region.CRAFT && !hasCraft) continue;
                int[] b = bounds(r);
                int bx = leftPos + b[0];
                int by = topPos + b[1];
                if (mouseX >= bx && mouseX < bx + b[2] && mouseY >= by && mouseY < by + b[3]) {
                    dragged = r;
                    // The grab offset keeps the region's corner at the same distance from the
                    // cursor while it is dragged.
                    dragOffX = (int) (mouseX - bx);
                    dragOffY = (int) (mouseY - by);
                    return true;
                }
            }
            return true; // swallow clicks so nothing behind the GUI reacts
        }

        // --- Craft dialog is modal: everything else waits until it is closed ---
        if (craftDialogOpen()) {
            // Buttons first, then the amount box; any other click closes the dialog.
            if (craftDialogClicked(mouseX, mouseY)) return true;
            // Clicks on the box go to it so the cursor can be placed.
            if (craftBox != null && craftBox.isMouseOver(mouseX, mouseY)) {
                return craftBox.mouseClicked(mouseX, mouseY, button);
            }
            // Click next to the box cancels — and still does nothing else
            closeCraftDialog();
            return true;
        }

        // --- Open toolbar panel takes over the storage area -----------------
        if (overPanel(mouseX, mouseY)) {
            // Clicks outside the panel rectangle fall through to the checks below, for example the
            // inventory slots.
            return panelClicked(mouseX, mouseY, button);
        }

        // --- Scroll bar drag ------------------------------------------------
        if (panel == Panel.NONE) {
        // The scroll bar is 6 pixels wide and as tall as the grid; a click jumps there and starts
        // a drag.
        int sx = leftPos + layout.scrollX();
        int sy = topPos + layout.gridY;
        if (mouseX >= sx && mouseX < sx + 6 && mouseY >= sy && mouseY < sy + layout.gridH()) {
            draggingScroll = true;
            scrollTo(mouseY, sy);
            return true;
        }

        // --- Carried item onto the storage: insert it --------------------
        // Left inserts the carried stack, right a single item.
        if ((button == 0 || button == 1) && !menu.getCarried().isEmpty() && overGrid(mouseX, mouseY)) {
            // The flag is true for the left button, which inserts the whole carried stack.
            PacketDistributor.sendToServer(
                    new TerminalInsertPayload(menu.containerId, button == 0));
            return true;
        }

        // --- Storage click: take items out, craft items that are not there -
        if (button == 0 || button == 1 || button == 2) {
            // Any of the three buttons on a filled cell is consumed, even when no action applies.
            int entryIndex = cellIndexAt(mouseX, mouseY);
            if (entryIndex >= 0) {
                List<NetworkItem> all = menu.getClientEntries();
                if (entryIndex < all.size()) {
                    NetworkItem entry = all.get(entryIndex);
                    // The middle button toggles a favorite and saves immediately, from tier 5
                    // only.
                    if (button == 2) {
                        if (tier() >= 5) {
                            settings.toggleFavorite(itemId(entry.prototype()));
                            saveSettings();
                        }
                    } else if (button == 1 && entry.count() <= 0 && tier() >= 3) {
                        // Nothing stored yet: let the player choose the amount
                        openCraftDialog(entry);
                    } else {
                        // The stack button follows the swap setting, for crafting as well as extracting
                        boolean wantsStack = settings.swapClicks ? button == 1 : button == 0;
                        // The stack amount is the item's maximum stack size: with swapClicks off,
                        // a left click on an item that stacks to 64 asks for 64.
                        int amount = wantsStack ? entry.prototype().getMaxStackSize() : 1;
                        // A craft-only entry has nothing to extract: a click means "build it".
                        boolean craftOnly = entry.count() <= 0;
                        // From tier 3, Shift turns a click on a stocked item into a craft order;
                        // craft-only entries are always ordered.
                        if (tier() >= 3 && (hasShiftDown() || craftOnly)) {
                            PacketDistributor.sendToServer(
                                    new TerminalCraftPayload(menu.containerId, entry.prototype(), amount));
                        } else if (!craftOnly) {
                            // Below tier 3 a craft-only entry sends nothing, and the click is
                            // still consumed.
                            PacketDistributor.sendToServer(
                                    new TerminalExtractPayload(menu.containerId, entry.id(), amount));
                        }
                    }
                }
                return true;
            }
        }
        }

        // Everything not handled above, including the player's own slots, goes to the container
        // screen.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Maps the cursor's position along the track to a row, clamped to the scroll range.
     */
    private void scrollTo(double mouseY, int trackTop) {
        int maxScroll = maxScrollRow();
        if (maxScroll <= 0) {
            scrollRow = 0;
            return;
        }
        // A click halfway down the track with maxScroll 6 gives round(0.5 * 6) = 3; Math.max
        // guards against a zero height.
        double rel = (mouseY - trackTop) / Math.max(1, layout.gridH());
        scrollRow = Math.max(0, Math.min(maxScroll, (int) Math.round(rel * maxScroll)));
    }

    /**
     * In edit mode drags move or resize regions; outside it only the scroll bar drag is handled
     * here.
     */
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (editMode) {
            if (resizingGrid) {
                // The grid size snaps to whole cells: a cursor 130 pixels right of the grid origin
                // gives round(7.2) = 7 columns.
                int cols = (int) Math.round((mouseX - (leftPos + layout.gridX)) / 18.0);
                int rows = (int) Math.round((mouseY - (topPos + layout.gridY)) / 18.0);
                // Columns are kept between 5 and 18 and rows between 1 and 12; applyLayout then
                // resizes the window and moves the widgets.
                layout.gridCols = Math.max(5, Math.min(18, cols));
                layout.gridRows = Math.max(1, Math.min(12, rows));
                applyLayout();
                return true;
            }
            if (dragged != null) {
                // Positions are relative to the window and never below 2, so a region cannot be
                // pushed off the top or left edge.
                int nx = (int) (mouseX - leftPos - dragOffX);
                int ny = (int) (mouseY - topPos - dragOffY);
                setRegionPos(dragged, Math.max(2, nx), Math.max(2, ny));
                applyLayout();
                // If the window no longer fits the screen, nudge the region back a little
                if (imageWidth > width || imageHeight > height) {
                    // The step back is applied once per drag event, so continued dragging against
                    // the edge keeps pulling the region in.
                    setRegionPos(dragged, Math.max(2, nx - 2), Math.max(2, ny - 2));
                    applyLayout();
                }
                return true;
            }
            return true;
        }

        // Follows the cursor along the track until the button is released.
        if (draggingScroll) {
            scrollTo(mouseY, topPos + layout.gridY);
            return true;
        }

        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Ends drags and resizes; the layout is saved once here rather than on every move.
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (editMode) {
            // A click that grabbed nothing does not save.
            if (dragged != null || resizingGrid) {
                dragged = null;
                resizingGrid = false;
                LayoutStore.save(playerId, hasCraft, layout);
            }
            // In edit mode every release is consumed.
            return true;
        }
        if (draggingScroll) {
            draggingScroll = false;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * An open panel scrolls by pixels, the grid by whole rows.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The panel consumes the wheel even when its content fits, so nothing behind it scrolls.
        if (!editMode && overPanel(mouseX, mouseY)) {
            int maxScroll = Math.max(0, panelContentHeight - panelRect()[3]);
            if (maxScroll > 0) {
                // Each notch moves the panel by one LINE; a positive scrollY lowers the offset and
                // so moves the content towards its top.
                panelScroll = Math.max(0, Math.min(maxScroll, panelScroll - (int) Math.signum(scrollY) * LINE));
            }
            return true;
        }
        // The grid scrolls one row per notch and only when there is something to scroll; otherwise
        // the event goes to the superclass.
        if (!editMode && panel == Panel.NONE && maxScrollRow() > 0) {
            scrollRow = Math.max(0, Math.min(maxScrollRow(), scrollRow - (int) Math.signum(scrollY)));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Keys are routed in the same order as clicks: edit mode, dialog, panel, search box.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Every key is consumed in edit mode, so a shortcut cannot close the screen with an
        // unsaved layout.
        if (editMode) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                toggleEdit(); // Ends edit mode and saves
                return true;
            }
            // Keys other than ESC do nothing in edit mode.
            return true;
        }
        // The dialog is modal for keys too: ESC closes it, Enter orders the typed amount, and the
        // rest goes to the amount box.
        if (craftDialogOpen()) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                closeCraftDialog();
                return true;
            }
            // Enter with an empty or zero amount does nothing and keeps the dialog open.
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                orderCraft(eigeneMenge());
                return true;
            }
            // Every key is consumed while the dialog is open, even if the box ignores it.
            if (craftBox != null) {
                if (craftBox.keyPressed(keyCode, scanCode, modifiers)) return true;
                if (craftBox.canConsumeInput()) return true;
            }
            return true;
        }
        // ESC first closes an open panel; only a second ESC reaches the superclass and closes the
        // screen.
        if (panel != Panel.NONE && keyCode == GLFW.GLFW_KEY_ESCAPE) {
            setPanel(Panel.NONE);
            return true;
        }
        // While the search box has focus, every key except ESC is kept from the superclass, so
        // typed letters are not taken as shortcuts.
        if (searchBox != null && searchBox.isFocused() && keyCode != GLFW.GLFW_KEY_ESCAPE) {
            if (searchBox.keyPressed(keyCode, scanCode, modifiers)) return true;
            if (searchBox.canConsumeInput()) return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Typed characters go to the dialog box first, then to the focused search box.
     */
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // The dialog box gets characters even when it is not focused.
        if (craftDialogOpen() && craftBox != null) {
            return craftBox.charTyped(codePoint, modifiers);
        }
        // No search input while editing the layout.
        if (!editMode && searchBox != null && searchBox.isFocused()) {
            return searchBox.charTyped(codePoint, modifiers);
        }
        return super.charTyped(codePoint, modifiers);
    }

    /**
     * Saves a layout left in edit mode and tells the server the server-relevant panels are closed
     * before the superclass closes the screen.
     */
    @Override
    public void onClose() {
        // Closing by other means than ESC or LAYOUT would otherwise lose a dragged arrangement.
        if (editMode) {
            LayoutStore.save(playerId, hasCraft, layout);
        }
        // setPanel sends the view payload only for these three panels, so closing NET or CFG needs
        // no message.
        if (panel == Panel.AUT || panel == Panel.FLU || panel == Panel.AUFT) {
            setPanel(Panel.NONE);
        }
        // Settings are saved once more on close, whatever changed.
        saveSettings();
        super.onClose();
    }
}
