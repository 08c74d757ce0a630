/*
 * Draws the client screen for an IoPortMenu: three input slots on the left, three finished slots
 * on the right, a direction arrow between them, and the player inventory below. The only widget is
 * a mode button, and it only sends an IoPortModePayload carrying the menu's container id, so any
 * mode change comes back through the menu's synced values. Each client tick re-reads the mode name
 * and mode number to refresh the button label and highlight. Each frame derives the arrow fill,
 * the direction text and the per-push count from menu.getMode() and menu.getLastMoved(). Hovering
 * the arrow area replaces the normal tooltip with an explanation of the current mode.
 */
package de.dratalix.quantumstorage.gui;

import de.dratalix.quantumstorage.client.QuantumButton;
import de.dratalix.quantumstorage.client.QuantumTheme;
import de.dratalix.quantumstorage.network.payload.IoPortModePayload;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * In- &amp; Out-Port: drei Plaetze hinein, drei fertige Plaetze heraus, dazwischen
 * ein Pfeil, der die aktuelle Richtung und den letzten Schub zeigt.
 */
public class IoPortScreen extends AbstractContainerScreen<IoPortMenu> {

    /**
     * Stays null until init() runs, which is why containerTick() checks it before use.
     */
    private QuantumButton modeButton;

    public IoPortScreen(IoPortMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // The panel size must be set here, because super.init() uses imageWidth and imageHeight to
        // centre the window and compute leftPos and topPos.
        this.imageWidth = 176;
        this.imageHeight = 176;
    }

    @Override
    protected void init() {
        super.init();
        // Placed relative to leftPos and topPos, so this must come after super.init(). The label
        // shows the mode at open time and is refreshed every tick.
        modeButton = new QuantumButton(leftPos + 8, topPos + 84, 160, 14, modeLabel(),
                () -> PacketDistributor.sendToServer(new IoPortModePayload(menu.containerId)));
        addRenderableWidget(modeButton);
    }

    private Component modeLabel() {
        // Uppercasing with a fixed German locale keeps the label the same whatever the player's
        // default locale is.
        return Component.literal("RICHTUNG: " + menu.modeName().toUpperCase(Locale.GERMANY));
    }

    @Override
    public void containerTick() {
        super.containerTick();
        if (modeButton != null) {
            modeButton.setMessage(modeLabel());
            // Modus 1 = Fuellen
            modeButton.setHighlighted(menu.getMode() == 1);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        // Mode 1 is treated as filling (network to card). Every other value is drawn as emptying
        // (card to network).
        boolean fuellen = menu.getMode() == 1;

        QuantumTheme.panel(g, x, y, imageWidth, imageHeight);
        QuantumTheme.title(g, font, title.getString(), x + 8, y + 7);

        // Die Schleuse: drei Plaetze hinein, drei heraus, Pfeil dazwischen.
        QuantumTheme.label(g, font, "HINEIN", x + 8, y + 20, x + 62);
        QuantumTheme.label(g, font, "FERTIG", x + 116, y + 20, x + 168);
        // Both columns hold three slot backgrounds at an 18-pixel pitch, drawn at y+30, y+48 and
        // y+66.
        for (int i = 0; i < 3; i++) {
            QuantumTheme.section(g, x + 26, y + 30 + i * 18, 18, 18);
            QuantumTheme.slot(g, x + 26, y + 30 + i * 18);
        }
        for (int i = 0; i < 3; i++) {
            QuantumTheme.section(g, x + 134, y + 30 + i * 18, 18, 18);
            QuantumTheme.slot(g, x + 134, y + 30 + i * 18);
        }

        // Pfeil mit spitzem Kopf nach rechts.
        drawArrow(g, x + 60, y + 48, 56);

        // Richtungs-Ueberschrift auf einen Blick: Wo kommt was her, wohin.
        String woher = fuellen ? "NETZ" : "KARTE";
        String wohin = fuellen ? "KARTE" : "NETZ";
        // In fill mode this reads "NETZ → KARTE". Otherwise the two ends are swapped.
        String text = woher + " \u2192 " + wohin;
        int textW = font.width(text);
        // The text is centred on x+88, half of the 176-pixel width. For example, a 50-pixel-wide
        // text starts at x+63.
        g.drawString(font, text, x + 88 - textW / 2, y + 36, 0xFF00E5FF, false);

        // Wie viele Stueck der letzte Schub bewegt hat.
        String tempo = menu.getLastMoved() + " Stueck/Schub";
        int tempoW = font.width(tempo);
        // The count is drawn bright when the last push moved anything and dim when it moved zero,
        // matching the arrow fill.
        g.drawString(font, tempo, x + 88 - tempoW / 2, y + 64,
                menu.getLastMoved() > 0 ? 0xFFD2ECF5 : 0xFF6F93A3, false);

        // Spielerinventar.
        QuantumTheme.label(g, font, "INVENTAR", x + 8, y + 100 - 12, x + 168);
        // These calls draw only slot backgrounds. The rows sit at y+100, y+118 and y+136, and the
        // hotbar sits at y+158, four pixels below the last row. The item stacks are drawn at the
        // menu's slot positions, so these coordinates must line up with them.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                QuantumTheme.slot(g, x + 8 + col * 18, y + 100 + row * 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            QuantumTheme.slot(g, x + 8 + col * 18, y + 158);
        }
    }

    /**
     * Draws a dark 6-pixel-high bar, then a 4-pixel inner strip that is lit only while the last
     * push moved items. A head follows, three steps long. Called with width 56 at x+60, the body
     * spans x+60 to x+116 and the tip reaches x+119.
     */
    private void drawArrow(GuiGraphics g, int x, int y, int width) {
        g.fill(x, y, x + width, y + 6, 0xFF04080B);
        boolean laeuft = menu.getLastMoved() > 0;
        g.fill(x + 1, y + 1, x + width - 1, y + 5, laeuft ? 0xFF0E7B8F : 0xFF04080B);
        // Der Kopf: drei Stufen spitz nach rechts.
        for (int i = 0; i < 3; i++) {
            // Row i and its mirror row 5-i each get i+1 pixels beyond the end of the body.
            g.fill(x + width, y + i, x + width + (i + 1), y + i + 1, 0xFF04080B);
            // This is the mirror row counted from the bottom of the 6-pixel bar, so rows 0/5, 1/4
            // and 2/3 get 1, 2 and 3 pixels of head.
            g.fill(x + width, y + 5 - i, x + width + (i + 1), y + 6 - i, 0xFF04080B);
        }
    }

    @Override
    protected void renderTooltip(GuiGraphics g, int mouseX, int mouseY) {
        // The hover zone is 60 by 14 pixels from (x+60, y+44). It covers the arrow at y+48 to y+54
        // plus a margin.
        int ax = leftPos + 60;
        int ay = topPos + 44;
        if (mouseX >= ax && mouseX < ax + 60 && mouseY >= ay && mouseY < ay + 14) {
            boolean fuellen = menu.getMode() == 1;
            g.renderComponentTooltip(font, List.of(
                    Component.literal("\u00a7b" + menu.modeName()),
                    Component.literal(fuellen
                            ? "\u00a77Holt aus dem Netz, bis die Karte voll ist"
                            : "\u00a77Schuettet die Karte ins Netz aus"),
                    Component.literal("\u00a78Fertige Karten wandern nach rechts"),
                    Component.literal("\u00a78Ohne Strom im Netz steht die Schleuse")),
                    mouseX, mouseY);
            // Returning early stops the default slot tooltip from drawing on top of the mode
            // explanation.
            return;
        }
        // Outside the arrow zone, the usual item tooltip for a hovered slot applies.
        super.renderTooltip(g, mouseX, mouseY);
    }
}
