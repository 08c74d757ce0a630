/*
 * Draws the cell workbench window: a card slot, a 3x3 grid of type restrictions with a status line
 * below, and the player inventory. The two buttons only send WorkbenchActionPayload with the
 * container id and an action code, 0 from the take-over button and 1 from the clear button; the
 * screen changes no state itself. The status line is read from the menu on each frame, and a
 * custom tooltip explains empty grid places.
 */
package de.dratalix.quantumstorage.gui;

import de.dratalix.quantumstorage.client.QuantumButton;
import de.dratalix.quantumstorage.client.QuantumTheme;
import de.dratalix.quantumstorage.network.payload.WorkbenchActionPayload;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/** GUI des Zellen-Arbeitstisches. */
public class CellWorkbenchScreen extends AbstractContainerScreen<CellWorkbenchMenu> {

    public CellWorkbenchScreen(CellWorkbenchMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        this.imageHeight = 176;
    }

    @Override
    protected void init() {
        super.init();
        // Zwei Knoepfe, die nur die Aktion an den Server schicken.
        this.addRenderableWidget(new QuantumButton(leftPos + 8, topPos + 78, 100, 14,
                Component.literal("AUS INHALT UEBERNEHMEN"),
                () -> PacketDistributor.sendToServer(
                        new WorkbenchActionPayload(menu.containerId, 0))));
        // Starts 4 pixels right of the first button's 100-pixel width and ends at x + 168, the
        // panel's inner right edge.
        this.addRenderableWidget(new QuantumButton(leftPos + 112, topPos + 78, 56, 14,
                Component.literal("LEEREN"),
                () -> PacketDistributor.sendToServer(
                        new WorkbenchActionPayload(menu.containerId, 1))));
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // leer - die Labels zeichnen wir in der Oberflaeche selbst.
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        QuantumTheme.panel(g, x, y, imageWidth, imageHeight);
        QuantumTheme.title(g, font, this.title.getString(), x + 8, y + 7);

        QuantumTheme.label(g, font, "KARTE", x + 8, y + 20, x + 52);
        // The card slot stands alone at x + 20, y + 42, left of the grid.
        QuantumTheme.section(g, x + 20, y + 42, 18, 18);
        QuantumTheme.slot(g, x + 20, y + 42);

        QuantumTheme.label(g, font, "NUR DIESE SORTEN", x + 62, y + 14, x + 168);
        for (int i = 0; i < 9; i++) {
            // i % 3 picks the column and i / 3 the row; e.g. i = 5 lands in column 2, row 1, at x
            // + 98, y + 42.
            QuantumTheme.slot(g, x + 62 + (i % 3) * 18, y + 24 + (i / 3) * 18);
        }
        int n = menu.festgelegteSorten();
        // A missing card wins over the count; with a card, 0 means unrestricted, otherwise the
        // number of set types, and only n > 0 gets the highlight color.
        String text = !menu.hasCard() ? "Keine Karte eingelegt"
                : n == 0 ? "Ohne Festlegung: nimmt alles an"
                : n + " von 9 Sorten festgelegt";
        g.drawString(font, text, x + 8, y + 66, n > 0 ? 0xFF00E5FF : 0xFF6F93A3, false);

        QuantumTheme.label(g, font, "INVENTAR", x + 8, y + 92, x + 168);
        // Inventory rows start at y + 100 and end at 154; the hotbar at 158 leaves a 4-pixel gap.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                QuantumTheme.slot(g, x + 8 + col * 18, y + 100 + row * 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            QuantumTheme.slot(g, x + 8 + col * 18, y + 158);
        }
    }

    @Override
    protected void renderTooltip(GuiGraphics g, int mouseX, int mouseY) {
        // Tooltip nur auf LEEREN Festlegungs-Plaetzen.
        int gx = leftPos + 62, gy = topPos + 24;
        // Needs both the pointer inside the 54-by-54 grid and an empty hovered slot; filled grid
        // places and everything else fall through to the standard tooltip.
        if (mouseX >= gx && mouseX < gx + 3 * 18 && mouseY >= gy && mouseY < gy + 3 * 18
                && hoveredSlot != null && hoveredSlot.getItem().isEmpty()) {
            g.renderComponentTooltip(font, List.of(
                    Component.literal("§bFestlegung"),
                    Component.literal("§7Mit einem Item anklicken, um die Sorte festzulegen"),
                    Component.literal("§7Klick mit leerer Hand loescht den Platz"),
                    Component.literal("§8Ohne Festlegung nimmt die Karte alles an"),
                    Component.literal("§8Was schon drauf ist, bleibt drauf")), mouseX, mouseY);
            return;
        }
        super.renderTooltip(g, mouseX, mouseY);
    }
}
