/*
 * Draws the interface window with no buttons: a row of nine target slots with a status line, a row
 * of nine compartments, and the player inventory. The status line counts target types from the
 * menu on each frame. Hovering an empty target slot shows a tooltip explaining that the held stack
 * size becomes the amount to keep, while every other spot keeps the standard tooltip.
 */
package de.dratalix.quantumstorage.gui;

import de.dratalix.quantumstorage.client.QuantumTheme;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** Bildschirm der Schnittstelle: Vorgabe oben, Faecher darunter. */
public class InterfaceScreen extends AbstractContainerScreen<InterfaceMenu> {

    public InterfaceScreen(InterfaceMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        this.imageHeight = 180;
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // wir malen alles selbst
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        QuantumTheme.panel(g, x, y, imageWidth, imageHeight);
        QuantumTheme.title(g, font, this.title.getString(), x + 8, y + 7);

        // Oben die Vorgaben, darunter die Faecher.
        QuantumTheme.label(g, font, "VORRAETIG HALTEN", x + 8, y + 16, x + 168);
        for (int i = 0; i < 9; i++) {
            QuantumTheme.slot(g, x + 8 + i * 18, y + 26);
        }
        int n = menu.vorgabeSorten();
        // With 0 targets the text says everything goes to the network; only n > 0 gets the
        // highlight color.
        String text = n == 0 ? "Ohne Vorgabe: alles wandert ins Netz"
                : n + " von 9 Sorten werden nachgefuellt";
        g.drawString(font, text, x + 8, y + 47, n > 0 ? 0xFF00E5FF : 0xFF6F93A3, false);

        QuantumTheme.label(g, font, "FAECHER - DAS SIEHT DIE MASCHINE", x + 8, y + 56, x + 168);
        for (int i = 0; i < 9; i++) {
            // The compartment row is drawn like the target row, 36 pixels lower.
            QuantumTheme.slot(g, x + 8 + i * 18, y + 62);
        }

        QuantumTheme.label(g, font, "INVENTAR", x + 8, y + 84, x + 168);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                QuantumTheme.slot(g, x + 8 + col * 18, y + 96 + row * 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            // The three rows end at 96 + 54 = 150, so the hotbar at 154 leaves a 4-pixel gap.
            QuantumTheme.slot(g, x + 8 + col * 18, y + 154);
        }
    }

    @Override
    protected void renderTooltip(GuiGraphics g, int mouseX, int mouseY) {
        // Tooltip nur auf LEEREN Vorgabe-Plaetzen.
        int gx = leftPos + 8, gy = topPos + 26;
        // The hit box spans only the 162-by-18 target row and also needs an empty hovered slot, so
        // filled targets and compartments keep the standard tooltip.
        if (mouseX >= gx && mouseX < gx + 9 * 18 && mouseY >= gy && mouseY < gy + 18
                && hoveredSlot != null && hoveredSlot.getItem().isEmpty()) {
            g.renderComponentTooltip(font, List.of(
                    Component.literal("§bVorgabe"),
                    Component.literal("§7Mit einem Stapel anklicken: die ANZAHL in der Hand"),
                    Component.literal("§7ist die Sollmenge, die hier liegen bleiben soll"),
                    Component.literal("§7Klick mit leerer Hand loescht den Platz"),
                    Component.literal("§8Ohne Vorgabe reicht die Schnittstelle alles ans Netz weiter")),
                    mouseX, mouseY);
            return;
        }
        super.renderTooltip(g, mouseX, mouseY);
    }
}
