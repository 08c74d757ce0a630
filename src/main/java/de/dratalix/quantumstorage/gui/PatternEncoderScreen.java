/*
 * Client screen for a PatternEncoderMenu. Three buttons go through send(), which posts an
 * EncoderActionPayload with the container id and an action number. Action 0 cycles the pattern
 * type, 1 writes and 2 clears the grid. The screen holds no state of its own, and it reflects the
 * results through menu.type() and menu.lastMessage(). Each tick refreshes the type button label.
 * Each frame draws the 3x3 ingredient area, where every cell is live for grid types and only the
 * top-left cell otherwise, along with the result slot, the blank and finished slots, an optional
 * message and the inventory backgrounds.
 */
package de.dratalix.quantumstorage.gui;

import de.dratalix.quantumstorage.client.QuantumButton;
import de.dratalix.quantumstorage.client.QuantumTheme;
import de.dratalix.quantumstorage.network.payload.EncoderActionPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Bildschirm des Muster-Kodierers: Zutaten-Raster (bzw. ein einzelner Platz),
 * Ergebnis, Leer- und Fertig-Platz, Knoepfe fuer Art, Schreiben und Leeren.
 */
public class PatternEncoderScreen extends AbstractContainerScreen<PatternEncoderMenu> {

    /**
     * Kept so containerTick() can relabel it after the server changes the type. It is null before
     * init().
     */
    private QuantumButton typeButton;

    public PatternEncoderScreen(PatternEncoderMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        this.imageHeight = 186;
    }

    @Override
    protected void init() {
        super.init();
        // The label reflects the type at open time and is then kept current by containerTick().
        typeButton = new QuantumButton(leftPos + 8, topPos + 84, 84, 14, typeLabel(),
                () -> send(0));
        addRenderableWidget(typeButton);
        addRenderableWidget(new QuantumButton(leftPos + 98, topPos + 62, 70, 14,
                Component.literal("SCHREIBEN"), () -> send(1)));
        addRenderableWidget(new QuantumButton(leftPos + 84, topPos + 27, 84, 14,
                Component.literal("RASTER LEEREN"), () -> send(2)));
    }

    /** Aktionen: 0 = Art wechseln, 1 = schreiben, 2 = Raster leeren. */
    private void send(int action) {
        // The server interprets the action number. The screen only waits for the synced result.
        PacketDistributor.sendToServer(new EncoderActionPayload(menu.containerId, action));
    }

    private Component typeLabel() {
        return Component.literal("ART: " + menu.type().label());
    }

    @Override
    public void containerTick() {
        super.containerTick();
        if (typeButton != null) {
            typeButton.setMessage(typeLabel());
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        // Read on every frame, so the grid layout switches as soon as a new type arrives from the
        // server.
        boolean grid = menu.type().isGrid();

        QuantumTheme.panel(g, x, y, imageWidth, imageHeight);
        QuantumTheme.title(g, font, title.getString(), x + 8, y + 7);

        // ---------- Raster ----------
        QuantumTheme.label(g, font, grid ? "ZUTATEN" : "ZUTAT", x + 8, y + 18, x + 90);
        // The 54-by-54 section holds exactly three 18-pixel cells per side.
        QuantumTheme.section(g, x + 26, y + 26, 54, 54);

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                int sx = x + 26 + col * 18;
                int sy = y + 26 + row * 18;
                // For non-grid types only cell (0, 0) is drawn as a real slot.
                boolean active = grid || (row == 0 && col == 0);
                if (active) {
                    QuantumTheme.slot(g, sx, sy);
                } else {
                    // Tote Stelle: kein Korpus, nur ein blasser Strich.
                    g.fill(sx, sy, sx + 18, sy + 18, 0xFF04080B);
                    g.fill(sx + 1, sy + 1, sx + 17, sy + 17, 0xFF0A0F13);
                    g.fill(sx + 5, sy + 8, sx + 13, sy + 9, 0xFF2A3D4A);
                }
            }
        }

        // ---------- Ergebnis ----------
        QuantumTheme.label(g, font, "ERGIBT", x + 100, y + 18, x + 168);
        QuantumTheme.section(g, x + 124, y + 44, 18, 18);
        QuantumTheme.slot(g, x + 124, y + 44);

        // ---------- Leer- und Fertig-Platz, Meldung ----------
        QuantumTheme.label(g, font, "LEER", x + 98, y + 70, x + 130);
        QuantumTheme.label(g, font, "FERTIG", x + 134, y + 70, x + 168);
        QuantumTheme.slot(g, x + 98, y + 80);
        QuantumTheme.slot(g, x + 134, y + 80);

        String message = menu.lastMessage();
        // A null message draws nothing.
        if (message != null) {
            // The message is right-aligned to x+168. For example, a 60-pixel-wide message starts
            // at x+108.
            g.drawString(font, message, x + 168 - font.width(message), y + 100, 0xFFE06C6C, false);
        }

        // ---------- Spielerinventar ----------
        QuantumTheme.label(g, font, "INVENTAR", x + 8, y + 100, x + 168);
        // These are background-only slots at y+110, y+128 and y+146, with the hotbar at y+168.
        // They must line up with the menu's slot positions.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                QuantumTheme.slot(g, x + 8 + col * 18, y + 110 + row * 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            QuantumTheme.slot(g, x + 8 + col * 18, y + 168);
        }
    }
}
