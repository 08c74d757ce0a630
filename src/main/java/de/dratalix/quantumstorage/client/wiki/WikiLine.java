/*
 * Models the manual's content as a list of line objects. Each line reports the height it needs at
 * a given width, draws itself at a position, and may return the item under the mouse. Static
 * factories hide the concrete subclasses: headings, wrapped paragraphs, key-value rows, icon
 * entries, spacers and building plans. A caller stacks lines by adding each height to y, so height
 * and render must use the same width or lines overlap.
 */
package de.dratalix.quantumstorage.client.wiki;

import de.dratalix.quantumstorage.client.QuantumTheme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Eine Zeile des Wiki-Inhalts. Jede Zeile kennt ihre eigene Höhe und bringt
 * ihre Darstellung selbst mit.
 */
public abstract class WikiLine {
	/**
	 * Vertical step per text line in pixels; every line height below is built from it.
	 */
	private static final int LINE_H = 10;

	/** Belegte Höhe in dieser Breite. */
	public abstract int height(Font font, int w);

	public abstract void render(GuiGraphics g, Font font, int x, int y, int w, int mouseX, int mouseY);

	/** Das Item, das unter der Maus liegt, oder EMPTY. */
	public ItemStack hovered(Font font, int x, int y, int w, int mouseX, int mouseY) {
		return ItemStack.EMPTY;
	}

	// ---------------------------------------------------------------- Bausteine

	public static WikiLine head(String s) { return new Head(s); }
	public static WikiLine text(String s) { return new Para(s); }
	public static WikiLine pair(String k, String v) { return new Pair(k, v); }
	public static WikiLine entry(ItemStack icon, String title, String desc) {
		return new Entry(icon, title, desc);
	}
	public static WikiLine gap() { return new Gap(); }
	public static WikiLine plan(String title, String caption, ItemStack[][] cells) {
		return new Plan(title, caption, cells);
	}

	// ---------------------------------------------------------------- Arten

	private static final class Head extends WikiLine {
		private final String s;
		Head(String s) { this.s = s; }
		/**
		 * Reserves 8 px beyond one text line; the label is drawn 5 px down.
		 */
		@Override public int height(Font f, int w) { return LINE_H + 8; }
		@Override public void render(GuiGraphics g, Font f, int x, int y, int w, int mx, int my) {
			QuantumTheme.label(g, f, s, x, y + 5, x + w);
		}
	}

	private static final class Para extends WikiLine {
		private final String s;
		Para(String s) { this.s = s; }
		@Override public int height(Font f, int w) {
			// Wraps to the given width and adds 3 px below; render splits with the same width so
			// the height matches.
			return f.split(Component.literal(s), w).size() * LINE_H + 3;
		}
		@Override public void render(GuiGraphics g, Font f, int x, int y, int w, int mx, int my) {
			int row = y;
			for (FormattedCharSequence line : f.split(Component.literal(s), w)) {
				g.drawString(f, line, x, row, QuantumTheme.TEXT, false);
				row += LINE_H;
			}
		}
	}

	/** Stichwort links, Wert rechtsbündig — eine Tabellenzeile. */
	private static final class Pair extends WikiLine {
		private final String k;
		private final String v;
		Pair(String k, String v) { this.k = k; this.v = v; }
		@Override public int height(Font f, int w) { return LINE_H + 1; }
		@Override public void render(GuiGraphics g, Font f, int x, int y, int w, int mx, int my) {
			g.drawString(f, k, x, y, QuantumTheme.TEXT_DIM, false);
			// Right alignment comes from subtracting the value's rendered width from the right
			// edge.
			int vw = f.width(v);
			g.drawString(f, v, x + w - vw, y, QuantumTheme.TEXT, false);
		}
	}

	/** Icon links, Titel, Beschreibung darunter. */
	private static final class Entry extends WikiLine {
		private static final int ICON = 20;
		private final ItemStack icon;
		private final String title;
		private final String desc;
		Entry(ItemStack icon, String title, String desc) {
			this.icon = icon; this.title = title; this.desc = desc;
		}
		@Override public int height(Font f, int w) {
			// The description wraps beside the 20 px icon column plus a 2 px gap.
			int descLines = f.split(Component.literal(desc), w - ICON - 2).size();
			// Title line, wrapped description and 4 px of padding, but never less than the icon
			// height; one description line gives 10 + 2 + 10 + 2 = 24.
			return Math.max(ICON, LINE_H + 2 + descLines * LINE_H + 2);
		}
		@Override public void render(GuiGraphics g, Font f, int x, int y, int w, int mx, int my) {
			if (!icon.isEmpty()) g.renderItem(icon, x, y);
			g.drawString(f, title, x + ICON + 2, y + 1, QuantumTheme.TEXT, false);
			int row = y + LINE_H + 3;
			for (FormattedCharSequence line : f.split(Component.literal(desc), w - ICON - 2)) {
				g.drawString(f, line, x + ICON + 2, row, QuantumTheme.TEXT_DIM, false);
				row += LINE_H;
			}
		}
		@Override public ItemStack hovered(Font f, int x, int y, int w, int mx, int my) {
			// Only the 16 px item area counts as hovered, not the full 20 px column.
			return icon.isEmpty() || mx < x || mx >= x + 16 || my < y || my >= y + 16 ? ItemStack.EMPTY : icon;
		}
	}

	private static final class Gap extends WikiLine {
		@Override public int height(Font f, int w) { return 6; }
		@Override public void render(GuiGraphics g, Font f, int x, int y, int w, int mx, int my) {}
	}

	/**
	 * Bauplan: Raster aus Slots mit den Items, darunter eine Legende der
	 * verwendeten Items. Die Legende leitet sich aus den Zellen ab.
	 */
	private static final class Plan extends WikiLine {
		private final String title;
		private final String note;
		private final ItemStack[][] cells;
		Plan(String title, String note, ItemStack[][] cells) {
			this.title = title; this.note = note; this.cells = cells;
		}

		/**
		 * Collects the first stack of each distinct item in row order, skipping null and empty
		 * cells; isSameItem compares item type only, so two stacks of one item appear once.
		 */
		private List<ItemStack> legend() {
			List<ItemStack> out = new ArrayList<>();
			for (ItemStack[] row : cells) {
				for (ItemStack cell : row) {
					if (cell == null || cell.isEmpty()) continue;
					boolean known = false;
					for (ItemStack seen : out) if (ItemStack.isSameItem(seen, cell)) { known = true; break; }
					if (!known) out.add(cell);
				}
			}
			return out;
		}

		/**
		 * Must mirror the y offsets used in render so that hovered finds the same slots that were
		 * drawn.
		 */
		private int gridTop(Font f, int y, int w) {
			int noteLines = note.isEmpty() ? 0 : f.split(Component.literal(note), w).size();
			return y + LINE_H + 1 + noteLines * LINE_H + 2;
		}

		@Override public int height(Font f, int w) {
			int noteLines = note.isEmpty() ? 0 : f.split(Component.literal(note), w).size();
			// Title, wrapped note, 2 px, 18 px per cell row plus 4, one line per legend item and 6
			// px; no note, 3 rows and 2 items give 11 + 2 + 54 + 4 + 20 + 6 = 97.
			return LINE_H + 1 + noteLines * LINE_H + 2
					+ cells.length * 18 + 4
					+ legend().size() * LINE_H + 6;
		}

		@Override public void render(GuiGraphics g, Font f, int x, int y, int w, int mx, int my) {
			g.drawString(f, title, x, y, QuantumTheme.ACCENT, false);
			int row = y + LINE_H + 1;
			if (!note.isEmpty()) {
				for (FormattedCharSequence line : f.split(Component.literal(note), w)) {
					g.drawString(f, line, x, row, QuantumTheme.TEXT_DIM, false);
					row += LINE_H;
				}
			}
			row += 2;
			for (int r = 0; r < cells.length; r++) {
				for (int c = 0; c < cells[r].length; c++) {
					int sx = x + c * 18;
					int sy = row + r * 18;
					QuantumTheme.slot(g, sx, sy);
					ItemStack cell = cells[r][c];
					// Items are inset 1 px so the 16 px icon sits inside the 18 px slot frame.
					if (cell != null && !cell.isEmpty()) g.renderItem(cell, sx + 1, sy + 1);
				}
			}
			row += cells.length * 18 + 4;
			for (ItemStack item : legend()) {
				g.drawString(f, "\u00A78- \u00A77" + item.getHoverName().getString(), x, row, QuantumTheme.TEXT_DIM, false);
				row += LINE_H;
			}
		}

		@Override public ItemStack hovered(Font f, int x, int y, int w, int mx, int my) {
			int top = gridTop(f, y, w);
			for (int r = 0; r < cells.length; r++) {
				for (int c = 0; c < cells[r].length; c++) {
					ItemStack cell = cells[r][c];
					if (cell == null || cell.isEmpty()) continue;
					int sx = x + c * 18;
					int sy = top + r * 18;
					// The whole 18 px slot is the hit area, unlike Entry's 16 px icon.
					if (mx >= sx && mx < sx + 18 && my >= sy && my < sy + 18) return cell;
				}
			}
			return ItemStack.EMPTY;
		}
	}
}
