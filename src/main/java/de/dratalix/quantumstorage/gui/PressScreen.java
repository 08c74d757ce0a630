/*
 * Renders the press window from the values the menu reports: ore and dust frames, a progress bar
 * with an arrowhead and the yield factor between them, an energy buffer bar with its percentage,
 * and inventory frames at the positions PressMenu uses. renderTooltip adds custom tooltips for the
 * buffer bar and the arrow area. Everywhere else the default item tooltips apply.
 */
package de.dratalix.quantumstorage.gui;

import de.dratalix.quantumstorage.client.QuantumTheme;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Bedienoberflaeche der Presse: Energiepuffer, Pressfortschritt und die
 * Ausbeute. Ohne Strom laeuft nichts.
 */
public class PressScreen extends AbstractContainerScreen<PressMenu> {

    public PressScreen(PressMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        // The hotbar frames at y + 142 end exactly at this height of 160.
        this.imageHeight = 160;
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        QuantumTheme.panel(g, x, y, imageWidth, imageHeight);
        QuantumTheme.title(g, font, title.getString(), x + 8, y + 7);

        QuantumTheme.label(g, font, "ERZ", x + 8, y + 22, x + 84);
        QuantumTheme.label(g, font, "STAUB", x + 92, y + 22, x + 168);
        QuantumTheme.section(g, x + 44, y + 40, 18, 18);
        QuantumTheme.slot(g, x + 44, y + 40);
        QuantumTheme.section(g, x + 116, y + 40, 18, 18);
        QuantumTheme.slot(g, x + 116, y + 40);

        // Zwischen den Plaetzen: Fortschritt plus Ausbeutefaktor.
        int barX = x + 68;
        int barY = y + 44;
        int barW = 40;
        g.fill(barX, barY, barX + barW, barY + 10, 0xFF04080B);
        // Fills the inner 38 px of the 40-px bar: a progress of 0.5 gives 19 px, and 0 draws
        // nothing.
        int done = Math.round(menu.progress() * (barW - 2));
        if (done > 0) {
            g.fill(barX + 1, barY + 1, barX + 1 + done, barY + 9, 0xFF0E7B8F);
        }
        // Pfeilspitze am rechten Ende des Balkens
        for (int i = 0; i < 5; i++) {
            // Rows i and 9 - i mirror each other with widths of i + 1 px, so the shape reaches 5
            // px past the bar.
            g.fill(barX + barW, barY + i, barX + barW + (i + 1), barY + i + 1, 0xFF04080B);
            g.fill(barX + barW, barY + 9 - i, barX + barW + (i + 1), barY + 10 - i, 0xFF04080B);
        }
        String faktor = menu.yield() + "x";
        int faktorW = font.width(faktor);
        // Centred over the bar plus its 5-px arrowhead, 11 px above the bar.
        g.drawString(font, faktor, barX + (barW + 5 - faktorW) / 2, barY - 11, 0xFF00E5FF, false);

        int percent = menu.energyPercent();
        QuantumTheme.label(g, font, "PUFFER", x + 8, y + 62, x + 168);
        // The bar takes a fraction, so 37 percent is passed as 0.37.
        QuantumTheme.bar(g, x + 8, y + 71, 160, 10, percent / 100.0, 0xFF0E7B8F);
        String text = percent + "%";
        int textW = font.width(text);
        // x + 88 is the middle of the 160-px bar that starts at x + 8.
        g.drawString(font, text, x + 88 - textW / 2, y + 72, 0xFFD2ECF5, false);

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                QuantumTheme.slot(g, x + 8 + col * 18, y + 84 + row * 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            QuantumTheme.slot(g, x + 8 + col * 18, y + 142);
        }
    }

    @Override
    protected void renderTooltip(GuiGraphics g, int mouseX, int mouseY) {
        int bx = leftPos + 8;
        int by = topPos + 71;
        // This hit box matches the buffer bar drawn at x + 8, y + 71, 160 by 10.
        if (mouseX >= bx && mouseX < bx + 160 && mouseY >= by && mouseY < by + 10) {
            int percent = menu.energyPercent();
            g.renderComponentTooltip(font, List.of(
                    Component.literal("§bPuffer"),
                    Component.literal("§7" + (menu.energyCapacity() * percent / 100)
                            + " §8/ §7" + menu.energyCapacity() + " FE"),
                    Component.literal("§8Ohne Strom steht die Presse still")),
                    mouseX, mouseY);
            return;
        }
        int ax = leftPos + 68;
        int ay = topPos + 44;
        // Width 45 covers the 40-px bar plus the 5-px arrowhead.
        if (mouseX >= ax && mouseX < ax + 45 && mouseY >= ay && mouseY < ay + 10) {
            g.renderComponentTooltip(font, List.of(
                    Component.literal("§bAusbeute: " + menu.yield() + "x Staub je Erz"),
                    Component.literal("§8Der Staub wird im Ofen zum Barren"),
                    Component.literal("§8Hoehere Stufen geben mehr, kosten aber mehr Strom")),
                    mouseX, mouseY);
            return;
        }
        // Outside both areas the default slot tooltips are shown.
        super.renderTooltip(g, mouseX, mouseY);
    }
}
