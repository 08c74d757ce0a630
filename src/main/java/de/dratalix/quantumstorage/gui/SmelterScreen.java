/*
 * Draws the smelter's container screen from QuantumTheme primitives and direct fills: a themed
 * panel with its own title, framed input and output slots, a progress arrow, an energy buffer bar
 * with a centred percentage, and the player inventory grid. Progress and energy are read from the
 * menu on every frame, so the screen keeps no copy of them. The tooltip override covers only the
 * energy bar's area and otherwise defers to the default tooltip.
 */
package de.dratalix.quantumstorage.gui;

import de.dratalix.quantumstorage.client.QuantumTheme;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** Bildschirm der Quantum-Schmelze: Eingang → Ausgang mit Fortschrittsbalken. */
public class SmelterScreen extends AbstractContainerScreen<SmelterMenu> {

    public SmelterScreen(SmelterMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // The 176x160 size drives the centring of leftPos/topPos; the hotbar row at y+142 plus its
        // 18 px slot ends exactly at 160.
        this.imageWidth = 176;
        this.imageHeight = 160;
    }

    /**
     * Drawing nothing here also suppresses the default player-inventory label, which would
     * otherwise overlap the themed panel.
     */
    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // kein Standard-Titel → das Theme rendert ihn oben
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;
        QuantumTheme.panel(g, x, y, this.imageWidth, this.imageHeight);
        QuantumTheme.title(g, this.font, this.title.getString(), x + 8, y + 7);

        QuantumTheme.label(g, this.font, "EINGANG", x + 8, y + 22, x + 84);
        QuantumTheme.label(g, this.font, "AUSGANG", x + 92, y + 22, x + 168);

        // Eingang- und Ausgang-Slot
        QuantumTheme.section(g, x + 44, y + 40, 18, 18);
        QuantumTheme.slot(g, x + 44, y + 40);
        QuantumTheme.section(g, x + 116, y + 40, 18, 18);
        QuantumTheme.slot(g, x + 116, y + 40);

        // Pfeil mit Fortschritt (Eingang → Ausgang)
        int barX = x + 68;
        int barY = y + 44;
        int barW = 40;
        g.fill(barX, barY, barX + barW, barY + 10, 0xFF04080B);
        // The fill spans the bar's inner 38 px (barW - 2), inset 1 px so the dark border stays
        // visible; for example, progress 0.5 gives 19 px.
        int done = Math.round(this.menu.progress() * (barW - 2));
        // At zero progress only the empty dark track is shown.
        if (done > 0) g.fill(barX + 1, barY + 1, barX + 1 + done, barY + 9, 0xFF0E7B8F);
        // Arrow tip: rows 0..4 and 9..5 are drawn 1 up to 5 px wide to the right of the bar,
        // forming a triangle pointing at the output slot.
        for (int i = 0; i < 5; i++) {
            g.fill(barX + barW, barY + i, barX + barW + (i + 1), barY + i + 1, 0xFF04080B);
            g.fill(barX + barW, barY + 9 - i, barX + barW + (i + 1), barY + 10 - i, 0xFF04080B);
        }

        // Energieleiste
        int percent = this.menu.energyPercent();
        QuantumTheme.label(g, this.font, "PUFFER", x + 8, y + 62, x + 168);
        // The bar takes a fraction, so percent 0..100 maps to 0.0..1.0.
        QuantumTheme.bar(g, x + 8, y + 71, 160, 10, percent / 100.0, 0xFF0E7B8F);
        String energy = percent + "%";
        int ew = this.font.width(energy);
        // x + 88 is the bar's horizontal centre (x + 8 + 160 / 2); an 18 px wide text starts at x
        // + 79.
        g.drawString(this.font, energy, x + 88 - ew / 2, y + 72, 0xFFD2ECF5, false);

        // Spielerinventar
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                QuantumTheme.slot(g, x + 8 + col * 18, y + 84 + row * 18);
        for (int col = 0; col < 9; col++)
            QuantumTheme.slot(g, x + 8 + col * 18, y + 142);
    }

    @Override
    protected void renderTooltip(GuiGraphics g, int mouseX, int mouseY) {
        // These bounds must match the bar drawn in renderBg at (x+8, y+71), 160x10, or the hover
        // area and the bar drift apart.
        int bx = this.leftPos + 8, by = this.topPos + 71;
        if (mouseX >= bx && mouseX < bx + 160 && mouseY >= by && mouseY < by + 10) {
            int percent = this.menu.energyPercent();
            // Stored energy is derived from the percentage, so it is exact only to whole percents:
            // capacity 10000 at 37% shows 3700 FE, because the integer multiplication happens
            // before the division.
            g.renderComponentTooltip(this.font, List.of(
                    Component.literal("§bPuffer"),
                    Component.literal("§7" + (this.menu.energyCapacity() * percent / 100)
                            + " §8/ §7" + this.menu.energyCapacity() + " FE"),
                    Component.literal("§8Ohne Strom steht die Schmelze still")
            ), mouseX, mouseY);
            // Returning here keeps a slot item tooltip from being drawn on top of the buffer
            // tooltip.
            return;
        }
        // Outside the bar, the normal hovered-slot item tooltip applies.
        super.renderTooltip(g, mouseX, mouseY);
    }
}
