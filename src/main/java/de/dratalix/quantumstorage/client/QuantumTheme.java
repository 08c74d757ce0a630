package de.dratalix.quantumstorage.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Gemeinsame Zeichnen-Helfer im Quantum-Storage-Look — ein dunkles Terminal-Panel mit
 * cyanfarbener Akzentkante.
 *
 * <p><strong>Farben sind ARGB</strong> (Alpha-Byte vorn): {@code 0xAARRGGBB}. Werte mit
 * führendem {@code F} erscheinen als {@code int} negativ — das ist derselbe Wert, nur als
 * Vorzeichenbit.</p>
 */
public final class QuantumTheme {

    // ── Signalfarben ──────────────────────────────────────────────────────────

    /** Der Akzent (Cyan) — für Kanten, Marken und Titel. */
    public static final int ACCENT      = 0xFF00E5FF;

    /** Der Akzent — halbtransparent, als dezenter Ton. */
    public static final int ACCENT_SOFT = 0x5500E5FF;

    /** Der Akzent — gedämpft, für Beschriftungen und Hover-Ränder. */
    public static final int ACCENT_DIM  = 0xFF0E7B8F;

    // ── Panels & Linien ───────────────────────────────────────────────────────

    /** Leise Trennlinien. */
    public static final int LINE       = 0xFF2A3D4A;

    /** Panel-Kante. */
    public static final int PANEL_EDGE = 0xFF04080B;

    /** Panel-Farbverlauf, oben. */
    public static final int PANEL_TOP    = 0xFF1B2733;

    /** Haupttext. */
    public static final int TEXT     = 0xFFD2ECF5;

    /** Panel-Farbverlauf, unten. */
    public static final int PANEL_BOTTOM = 0xFF0A1015;

    /** Sektions-Hintergrund. */
    public static final int SECTION_BG   = 0xFF0B1218;

    /** Slot-Rahmen — oben/links hell. */
    public static final int SLOT_HI   = 0xFF44627A;

    /** Slot-Hintergrund — dunkel, bleibt unten/rechts als Kante sichtbar. */
    public static final int SLOT_LO   = 0xFF02060A;

    /** Slot-Füllung. */
    public static final int SLOT_FILL = 0xFF111C25;

    /** Halbtransparenter Akzent für den Hover über einem Slot. */
    public static final int SLOT_HOVER = 0x4000E5FF;

    /** Gedämpfter Text. */
    public static final int TEXT_DIM = 0xFF6F93A3;

    /** Gestrichelter Editor-Umriss im inaktiven Zustand. */
    public static final int EDIT_OUTLINE = 0xFFFFC400;

    /** Halbtransparente Füllung hinter dem Editor-Umriss. */
    public static final int EDIT_FILL = 0x22FFC400;

    private QuantumTheme() {
    }

    /**
     * Ein Panel mit dunklem Außenrahmen, Verlauf von oben nach unten und Akzent-Eckwinkeln
     * in allen vier Ecken.
     */
    public static void panel(GuiGraphics g, int x, int y, int w, int h) {
        // Außenrahmen
        g.fill(x, y, x + w, y + h, PANEL_EDGE);
        // Füllung mit leichtem Verlauf nach unten
        g.fillGradient(x + 1, y + 1, x + w - 1, y + h - 1, PANEL_TOP, PANEL_BOTTOM);
        // Oberkante als feine Linie
        g.fill(x + 1, y + 1, x + w - 1, y + 2, LINE);
        // Unterkante dunkel
        g.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, PANEL_EDGE);

        // Akzent-Eckwinkel in allen vier Ecken.
        corner(g, x + 1, y + 1, 1, 1);
        corner(g, x + w - 2, y + 1, -1, 1);
        corner(g, x + 1, y + h - 2, 1, -1);
        corner(g, x + w - 2, y + h - 2, -1, -1);
    }

    /** Ein kleiner L-förmiger Eckwinkel mit dem Akzent, von ({@code px},{@code py}) aus. */
    private static void corner(GuiGraphics g, int px, int py, int dx, int dy) {
        int len = 7;
        int x1 = Math.min(px, px + dx * len);
        int x2 = Math.max(px, px + dx * len);
        g.fill(x1, py, x2, py + 1, ACCENT);
        int y1 = Math.min(py, py + dy * len);
        int y2 = Math.max(py, py + dy * len);
        g.fill(px, y1, px + 1, y2, ACCENT);
    }

    // ── Zonen ─────────────────────────────────────────────────────────────────

    /** Eine vertiefte Zonen-Platte um den Bereich {@code x..x+w, y..y+h}. */
    public static void section(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x - 2, y - 2, x + w + 2, y + h + 2, PANEL_EDGE);
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, SECTION_BG);
    }

    // ── Slot (Inventar-Feld) ──────────────────────────────────────────────────

    /**
     * Ein eingesunkener Slot von 18×18 — hell oben/links, dunkel unten/rechts,
     * dunkle Füllung und ein dezenter Akzent-Glimmer in zwei gegenüberliegenden Ecken.
     */
    public static void slot(GuiGraphics g, int x, int y) {
        // Dunkler Hintergrund, bleibt unten/rechts als Kante stehen
        g.fill(x, y, x + 18, y + 18, SLOT_LO);
        // Heller Rahmen oben/links
        g.fill(x, y, x + 17, y + 1, SLOT_HI);
        g.fill(x, y, x + 1, y + 17, SLOT_HI);
        // Slot-Füllung
        g.fill(x + 1, y + 1, x + 17, y + 17, SLOT_FILL);
        // Akzent-Glimmer oben links und unten rechts (subtil)
        g.fill(x + 1, y + 1, x + 4, y + 2, ACCENT_SOFT);
        g.fill(x + 1, y + 1, x + 2, y + 4, ACCENT_SOFT);
        g.fill(x + 14, y + 16, x + 17, y + 17, ACCENT_SOFT);
        g.fill(x + 16, y + 14, x + 17, y + 17, ACCENT_SOFT);
    }

    // ── Textfeld-Rahmen ───────────────────────────────────────────────────────

    /**
     * Ein Rahmen für ein Eingabefeld / numerisches Feld — wirkt um das Innenfeld
     * ({@code x..x+w, y..y+h}) herum.
     */
    public static void field(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, LINE);
        g.fill(x, y, x + w, y + h, 0xFF060C11);
        // kurze Akzent-Marken oben links und unten rechts
        g.fill(x, y, x + 3, y + 1, ACCENT);
        g.fill(x + w - 3, y + h - 1, x + w, y + h, ACCENT);
    }

    // ── Section-Label mit dezenter Linie ──────────────────────────────────────

    /**
     * Eine gedämpfte Sektions-Beschriftung mit dezenter horizontaler Linie zur Rechten
     * bis {@code lineEndX}.
     */
    public static void label(GuiGraphics g, net.minecraft.client.gui.Font font,
                             String text, int x, int y, int lineEndX) {
        g.drawString(font, text, x, y, ACCENT_DIM, false);
        int tx = x + font.width(text) + 4;
        if (lineEndX > tx) {
            g.fill(tx, y + 3, lineEndX, y + 4, LINE);
        }
    }


    // ── Seitentitel ───────────────────────────────────────────────────────────

    /** Eine Titelzeile in Akzentfarbe. */
    public static void title(GuiGraphics g, net.minecraft.client.gui.Font font,
                             String text, int x, int y) {
        g.drawString(font, text, x, y, ACCENT, false);
    }

    // ── Schlanke Scrollleiste ─────────────────────────────────────────────────

    /** Eine schlanke, 6 px breite Scrollleiste mit Daumen bei {@code thumbY}. */
    public static void scrollbar(GuiGraphics g, int x, int y, int h, int thumbY, int thumbH) {
        g.fill(x, y, x + 6, y + h, PANEL_EDGE);
        g.fill(x + 1, y + 1, x + 5, y + h - 1, 0xFF0D151B);
        // Daumen im gedämpften Akzent, Enden im vollen Akzent
        g.fill(x + 1, thumbY, x + 5, thumbY + thumbH, ACCENT_DIM);
        g.fill(x + 1, thumbY, x + 5, thumbY + 1, ACCENT);
        g.fill(x + 1, thumbY + thumbH - 1, x + 5, thumbY + thumbH, ACCENT);
    }

    // ── Editor-Umriss ─────────────────────────────────────────────────────────

    /**
     * Ein gestrichelter Umriss mit halbtransparenter Füllung — im Akzent, wenn
     * {@code active}, sonst in {@link #EDIT_OUTLINE}.
     */
    public static void editOutline(GuiGraphics g, int x, int y, int w, int h, boolean active) {
        g.fill(x, y, x + w, y + h, EDIT_FILL);
        int c = active ? ACCENT : EDIT_OUTLINE;
        // Striche von 2 px mit 2 px Lücke, je Kante
        for (int i = x; i < x + w; i += 4) {
            g.fill(i, y, Math.min(i + 2, x + w), y + 1, c);
        }
        for (int i = x; i < x + w; i += 4) {
            g.fill(i, y + h - 1, Math.min(i + 2, x + w), y + h, c);
        }
        for (int i = y; i < y + h; i += 4) {
            g.fill(x, i, x + 1, Math.min(i + 2, y + h), c);
        }
        for (int i = y; i < y + h; i += 4) {
            g.fill(x + w - 1, i, x + w, Math.min(i + 2, y + h), c);
        }
    }

    // ── Füllstandsbalken ──────────────────────────────────────────────────────

    /** Ein Balken, zu {@code ratio} (auf 0..1 begrenzt) in {@code color} gefüllt. */
    public static void bar(GuiGraphics g, int x, int y, int w, int h, double ratio, int color) {
        g.fill(x, y, x + w, y + h, PANEL_EDGE);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF0D151B);
        int inner = Math.max(0, w - 2);
        int filled = (int) Math.round(inner * Math.max(0.0, Math.min(1.0, ratio)));
        if (filled > 0) {
            g.fill(x + 1, y + 1, x + 1 + filled, y + h - 1, color);
        }
    }

    // ── Knopf ─────────────────────────────────────────────────────────────────

    /**
     * Ein Knopf mit dunkler Füllung, feiner Kontur und Akzent-Marken oben links und
     * unten rechts; beim Hover werden Rand und Füllung heller. Der Text steht mittig.
     */
    public static void button(GuiGraphics g, net.minecraft.client.gui.Font font,
                              String text, int x, int y, int w, int h, boolean hover) {
        // Außenrand — beim Hover im gedämpften Akzent
        int border = hover ? ACCENT_DIM : 0xFF2A3D4A;
        int fill   = hover ? 0xFF16222B : 0xFF0C1319;
        g.fill(x,         y,         x + w,     y + h,     border);
        g.fill(x + 1,     y + 1,     x + w - 1, y + h - 1, fill);
        // Akzent-Marken oben links und unten rechts
        g.fill(x,         y,         x + 3,     y + 1,     ACCENT);
        g.fill(x + w - 3, y + h - 1, x + w,     y + h,     ACCENT);

        int textW = font.width(text);
        int tx = x + (w - textW) / 2;
        int ty = y + (h - 8) / 2 + 1;
        g.drawString(font, text, tx, ty, 0xFFD2ECF5, false);
    }

    /** Ein kleines Handle-Quadrat in Akzentfarbe. */
    public static void handle(GuiGraphics g, int x, int y) {
        g.fill(x, y, x + 7, y + 7, PANEL_EDGE);
        g.fill(x + 1, y + 1, x + 6, y + 6, ACCENT);
    }
}
