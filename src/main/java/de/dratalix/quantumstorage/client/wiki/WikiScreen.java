/*
 * Shows the manual as a centered panel, with one button per chapter on the left and the chosen
 * chapter's lines on the right. init sizes the panel to the window, rebuilds the buttons and
 * reselects the chapter kept in a static field, so the last chapter reopens. render lays out lines
 * top to bottom, offset by scroll, and draws those in view inside a scissor box. It also records
 * the total content height that mouseScrolled uses to limit scrolling. The manual key closes the
 * screen, and the game keeps running behind it.
 */
package de.dratalix.quantumstorage.client.wiki;

import de.dratalix.quantumstorage.client.ModKeyMappings;
import de.dratalix.quantumstorage.client.QuantumButton;
import de.dratalix.quantumstorage.client.QuantumTheme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Handbuch zum Mod. Kapitelliste links, Inhalt rechts, scrollbar via
 * Mausrad. Pausiert das Spiel nicht.
 */
public class WikiScreen extends Screen {
	private static final int VERZEICHNIS_W = 108;
	private static final int RAND = 10;

	/** Das zuletzt aufgeschlagene Kapitel — überlebt das Schließen. */
	private static int letztesKapitel = 0;

	/**
	 * Chapter list fetched once per screen instance.
	 */
	private final List<WikiContent.Chapter> chapters = WikiContent.all();
	private final List<QuantumButton> tabs = new ArrayList<>();

	private int panelX;
	private int panelY;
	private int panelW;
	private int panelH;
	private int inhaltX;
	private int inhaltY;
	private int inhaltW;
	private int inhaltH;

	private int scroll = 0;
	private int inhaltHoehe = 0;

	public WikiScreen() {
		super(Component.literal("DrataLix Handbuch"));
	}

	@Override
	protected void init() {
		// The panel is at most 440x280 and keeps 20 px free on each side of smaller windows.
		panelW = Math.min(width - 40, 440);
		panelH = Math.min(height - 40, 280);
		panelX = (width - panelW) / 2;
		panelY = (height - panelH) / 2;
		inhaltX = panelX + VERZEICHNIS_W + RAND;
		inhaltY = panelY + 26;
		// Content width leaves room for the list, two margins and 8 px on the right, where the
		// scrollbar is drawn at inhaltX + inhaltW + 2.
		inhaltW = panelW - VERZEICHNIS_W - RAND * 2 - 8;
		inhaltH = panelH - 34;

		// The tabs list is rebuilt on every init call, for example after a resize.
		tabs.clear();
		// Button pitch divides the list area among chapters, held between 11 and 16 px; with a 280
		// px panel and 10 chapters, (280 - 30) / 10 = 25 is capped to 16.
		int zeile = Math.max(11, Math.min(16, (panelH - 30) / Math.max(1, chapters.size())));
		for (int i = 0; i < chapters.size(); i++) {
			int index = i;
			QuantumButton b = new QuantumButton(panelX + 6, panelY + 26 + i * zeile, VERZEICHNIS_W - 6, zeile - 2,
					Component.literal(chapters.get(i).title()), () -> waehle(index));
			tabs.add(b);
			addRenderableWidget(b);
		}
		// Falls back to the first chapter if the stored index is out of range for the current
		// list.
		if (letztesKapitel < 0 || letztesKapitel >= chapters.size()) letztesKapitel = 0;
		waehle(letztesKapitel);
	}

	private void waehle(int index) {
		letztesKapitel = index;
		// Every chapter change starts at the top.
		scroll = 0;
		for (int i = 0; i < tabs.size(); i++) tabs.get(i).setHighlighted(i == index);
	}

	private List<WikiLine> aktuell() {
		return chapters.get(letztesKapitel).lines();
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		renderBackground(g, mouseX, mouseY, partialTick);
		QuantumTheme.panel(g, panelX, panelY, panelW, panelH);
		QuantumTheme.title(g, font, "DRATALIX - HANDBUCH", panelX + 8, panelY + 9);

		// Trennlinie zum Inhalt.
		g.fill(panelX + VERZEICHNIS_W + 2, panelY + 24, panelX + VERZEICHNIS_W + 3, panelY + panelH - 8,
				QuantumTheme.LINE);
		QuantumTheme.section(g, inhaltX, inhaltY, inhaltW, inhaltH);

		// super.render is not called, so the chapter buttons are drawn here explicitly.
		for (QuantumButton b : tabs) b.render(g, mouseX, mouseY, partialTick); // Kapitel-Buttons

		g.enableScissor(inhaltX, inhaltY, inhaltX + inhaltW, inhaltY + inhaltH);
		// Lines start 2 px below the content top, shifted up by scroll.
		int y = inhaltY + 2 - scroll;
		ItemStack unterMaus = ItemStack.EMPTY;
		for (WikiLine line : aktuell()) {
			// Every line's height is measured, even off-screen, so y ends at the true content
			// bottom.
			int h = line.height(font, inhaltW - 8);
			// Lines at least partly in view are drawn, and the scissor box clips what lies
			// outside.
			if (y + h >= inhaltY && y <= inhaltY + inhaltH) {
				line.render(g, font, inhaltX + 4, y, inhaltW - 8, mouseX, mouseY);
				ItemStack treffer = line.hovered(font, inhaltX + 4, y, inhaltW - 8, mouseX, mouseY);
				if (!treffer.isEmpty()) unterMaus = treffer;
			}
			y += h;
		}
		g.disableScissor();

		// Total content height is the end y with the scroll shift removed; mouseScrolled reads it,
		// so its limit reflects the last rendered frame.
		inhaltHoehe = y + scroll - (inhaltY + 2);
		int maxScroll = Math.max(0, inhaltHoehe - inhaltH + 4);
		// Clamping here also corrects scroll after a resize shrinks the content area.
		if (scroll > maxScroll) scroll = maxScroll;
		if (scroll < 0) scroll = 0;
		if (maxScroll > 0) {
			// Thumb size is the visible share of the content, at least 12 px; inhaltH 246 with 492
			// px of content gives 123.
			int thumbH = Math.max(12, inhaltH * inhaltH / Math.max(1, inhaltHoehe));
			// The thumb moves linearly from the top at scroll 0 to the bottom at maxScroll.
			int thumbY = inhaltY + (inhaltH - thumbH) * scroll / maxScroll;
			QuantumTheme.scrollbar(g, inhaltX + inhaltW + 2, inhaltY, inhaltH, thumbY, thumbH);
		}

		String hinweis = "\u00A78Mit der Handbuch-Taste oder ESC schliessen";
		g.drawString(font, hinweis, panelX + 8, panelY + panelH - 12, QuantumTheme.TEXT_DIM, false);

		// The tooltip is shown only while the pointer lies horizontally within the content area.
		if (!unterMaus.isEmpty() && mouseX > inhaltX && mouseX < inhaltX + inhaltW) {
			g.renderTooltip(font, unterMaus, mouseX, mouseY);
		}
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		int maxScroll = Math.max(0, inhaltHoehe - inhaltH + 4);
		if (maxScroll > 0) {
			// One wheel notch moves 18 px; signum discards the wheel's magnitude.
			scroll = Math.max(0, Math.min(maxScroll, scroll - (int) Math.signum(scrollY) * 18));
			return true;
		}
		// Without overflow, the event goes to the screen's default handling.
		return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		// The same key that opens the manual closes it.
		if (ModKeyMappings.OPEN_WIKI.matches(keyCode, scanCode)) {
			onClose();
			return true;
		}
		return super.keyPressed(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}
}
