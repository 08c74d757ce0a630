/*
 * Draws the pattern provider window entirely in renderBg: a themed panel with the title, a header
 * showing how many encoded patterns the menu reports out of nine, one row of nine pattern slot
 * frames with a hint line, and the player's three inventory rows plus hotbar. The frames are only
 * drawn here, so their coordinates have to match the slot positions the menu defines.
 */
package de.dratalix.quantumstorage.gui;

import de.dratalix.quantumstorage.client.QuantumTheme;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Bedienoberflaeche des Musterspeichers: neun Slots fuer beschriebene Muster.
 */
public class PatternProviderScreen extends AbstractContainerScreen<PatternProviderMenu> {

    public PatternProviderScreen(PatternProviderMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The hotbar frames at y + 128 are 18 px tall and end exactly at this height of 146.
        this.imageWidth = 176;
        this.imageHeight = 146;
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Beschriftungen zeichnet renderBg
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        QuantumTheme.panel(g, x, y, imageWidth, imageHeight);
        QuantumTheme.title(g, font, title.getString(), x + 8, y + 7);

        QuantumTheme.label(g, font, "MUSTER (" + menu.encodedCount() + "/9)", x + 8, y + 20, x + 168);
        QuantumTheme.section(g, x + 8, y + 30, 162, 18);
        // Nine frames 18 px apart from x + 8 span 162 px, the width of the section behind them.
        for (int i = 0; i < 9; i++) {
            QuantumTheme.slot(g, x + 8 + i * 18, y + 30);
        }
        g.drawString(font, "Beschriebene Muster hier hinein - das Netz kann sie dann bauen",
                x + 8, y + 54, 0xFF6F93A3, false);

        QuantumTheme.label(g, font, "INVENTAR", x + 8, y + 62, x + 168);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                QuantumTheme.slot(g, x + 8 + col * 18, y + 70 + row * 18);
            }
        }
        // Hotbar sits at y + 128, 4 px below the third row, which ends at 70 + 3 * 18 = 124.
        for (int col = 0; col < 9; col++) {
            QuantumTheme.slot(g, x + 8 + col * 18, y + 128);
        }
    }
}
