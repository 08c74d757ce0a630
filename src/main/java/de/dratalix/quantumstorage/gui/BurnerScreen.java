/*
 * Draws the burner menu on the client. It shows a panel and title, the fuel slot with a flame
 * gauge that grows with menu.burnProgress, a buffer bar filled to menu.energyPercent, and player
 * slot frames at the same coordinates BurnerMenu gives its slots. Hovering the bar replaces the
 * normal tooltip with stored and maximum energy.
 */
package de.dratalix.quantumstorage.gui;

import de.dratalix.quantumstorage.client.QuantumTheme;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** Verbrenner: Brennstoff-Slot, Flammenanzeige und Pufferfuellstand. */
public class BurnerScreen extends AbstractContainerScreen<BurnerMenu> {

    public BurnerScreen(BurnerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        this.imageHeight = 160;
    }

    /**
     * Left empty so the default title and inventory labels are not drawn on top of the labels
     * renderBg already places.
     */
    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Beschriftungen direkt in renderBg
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        QuantumTheme.panel(g, x, y, imageWidth, imageHeight);
        QuantumTheme.title(g, font, title.getString(), x + 8, y + 7);

        // Brennstoff-Slot + Flammenanzeige
        QuantumTheme.label(g, font, "BRENNSTOFF", x + 8, y + 22, x + 168);
        QuantumTheme.section(g, x + 80, y + 40, 18, 18);
        QuantumTheme.slot(g, x + 80, y + 40);

        int fx = x + 82;
        int fy = y + 22;
        g.fill(fx, fy, fx + 14, fy + 14, 0xFF04080B);
        float burn = menu.burnProgress();
        // The flame height runs from 0 to 12 px, so a burnProgress of 0.5 gives 6 px drawn upward
        // from fy + 13. The narrower yellow core is 3 px shorter and appears only once h exceeds
        // 3.
        int h = Math.round(12 * burn);
        if (h > 0) {
            g.fill(fx + 1, fy + 13 - h, fx + 13, fy + 13, 0xFFFF9A1F);
            g.fill(fx + 4, fy + 13 - Math.max(0, h - 3), fx + 10, fy + 13, 0xFFFFE066);
        }

        // Pufferfuellstand
        int pct = menu.energyPercent();
        QuantumTheme.label(g, font, "PUFFER", x + 8, y + 62, x + 168);
        QuantumTheme.bar(g, x + 8, y + 71, 160, 10, pct / 100.0, 0xFF0E7B8F);
        String t = pct + "%";
        // Centres the percentage on x + 88, the middle of the 160-px bar that starts at x + 8.
        g.drawString(font, t, x + 88 - font.width(t) / 2, y + 72, 0xFFD2ECF5, false);

        // Spielerinventar
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                QuantumTheme.slot(g, x + 8 + c * 18, y + 84 + r * 18);
        for (int c = 0; c < 9; c++)
            QuantumTheme.slot(g, x + 8 + c * 18, y + 142);
    }

    @Override
    protected void renderTooltip(GuiGraphics g, int mouseX, int mouseY) {
        int bx = leftPos + 8, by = topPos + 71;
        // This hit box matches the bar drawn at x + 8, y + 71, 160 by 10.
        if (mouseX >= bx && mouseX < bx + 160 && mouseY >= by && mouseY < by + 10) {
            int pct = menu.energyPercent();
            // Stored energy is rebuilt from the synced percent and the rounded capacity, so it is
            // approximate. For example, capacity 12 300 at 37% shows 4 551.
            int stored = menu.energyCapacity() * pct / 100;
            g.renderComponentTooltip(font, List.of(
                    Component.literal("§bPuffer"),
                    Component.literal("§7" + stored + " §8/ §7" + menu.energyCapacity() + " FE"),
                    Component.literal("§8Der Verbrenner zuendet erst nach, wenn hier Platz ist")),
                    mouseX, mouseY);
            return;
        }
        // Outside the bar, the default item tooltips apply.
        super.renderTooltip(g, mouseX, mouseY);
    }
}
