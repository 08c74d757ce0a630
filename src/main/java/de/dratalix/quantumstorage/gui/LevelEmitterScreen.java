/*
 * Client screen for a LevelEmitterMenu. It shows the watched item, the threshold, the network
 * amount, the rule and the resulting signal, all read from the menu's synced values rather than
 * stored here. Six step buttons send a LevelEmitterConfigPayload with action 1 and their delta,
 * and the rule button sends action 0. The threshold and rule therefore change only after the
 * server applies the request and syncs back. Each tick refreshes the rule button, and each frame
 * redraws the readouts, the signal state from menu.signalOn() and the inventory backgrounds.
 * Hovering the filter slot replaces the item tooltip with a summary, and group() formats numbers
 * with dot separators.
 */
package de.dratalix.quantumstorage.gui;

import de.dratalix.quantumstorage.client.QuantumButton;
import de.dratalix.quantumstorage.client.QuantumTheme;
import de.dratalix.quantumstorage.network.payload.LevelEmitterConfigPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Bildschirm des Waechters: Sortenplatz, Schwelle und Bestand, Schwellen-Tasten,
 * Regel-Wechsel, Signalanzeige und Spielerinventar.
 */
public class LevelEmitterScreen extends AbstractContainerScreen<LevelEmitterMenu> {

    /** Die Schwellen-Tasten, von weit weg bis Fingerspitzengefuehl. */
    private static final int[] STEPS = {-64, -8, -1, 1, 8, 64};

    /**
     * Kept as a field so containerTick() can update its text and highlight. It is null before
     * init().
     */
    private QuantumButton modeButton;

    public LevelEmitterScreen(LevelEmitterMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        // This is taller than a plain 176-pixel panel, to fit the step-button row and the rule
        // button above the inventory.
        this.imageHeight = 186;
    }

    @Override
    protected void init() {
        super.init();
        // Aktion 1 = Schwelle verschieben, Aktion 0 = Regel wechseln.
        for (int i = 0; i < STEPS.length; i++) {
            // Copying the step into a local per iteration gives each lambda its own delta to send.
            int step = STEPS[i];
            // Positive steps get an explicit plus sign, while negative ones already carry their
            // minus from valueOf. So 8 becomes "+8" and -64 stays "-64".
            String label = step > 0 ? "+" + step : String.valueOf(step);
            // The buttons are 25 pixels wide on a 27-pixel pitch. The sixth one ends at
            // x+8+5*27+25 = x+168, matching the label's right edge.
            addRenderableWidget(new QuantumButton(leftPos + 8 + i * 27, topPos + 52, 25, 14,
                    Component.literal(label),
                    () -> PacketDistributor.sendToServer(new LevelEmitterConfigPayload(
                            menu.containerId, 1, step))));
        }
        // Action 0 ignores the value, so zero is sent.
        modeButton = new QuantumButton(leftPos + 8, topPos + 70, 160, 14,
                modeLabel(), () -> PacketDistributor.sendToServer(new LevelEmitterConfigPayload(
                        menu.containerId, 0, 0)));
        addRenderableWidget(modeButton);
    }

    private Component modeLabel() {
        // Mode 1 means the signal fires when the amount reaches the threshold. Any other mode
        // means it fires below the threshold, the same split that menu.signalOn() uses.
        return Component.literal(menu.mode() == 1
                ? "REGEL: Signal, wenn GENUG da ist"
                : "REGEL: Signal, wenn ZU WENIG da ist");
    }

    @Override
    public void containerTick() {
        super.containerTick();
        if (modeButton != null) {
            modeButton.setMessage(modeLabel());
            // The highlight marks the "enough" rule.
            modeButton.setHighlighted(menu.mode() == 1);
        }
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

        // ---------- Sortenfach mit Schwelle und Bestand ----------
        QuantumTheme.label(g, font, "BEOBACHTETE SORTE", x + 8, y + 20, x + 168);
        QuantumTheme.section(g, x + 8, y + 30, 18, 18);
        QuantumTheme.slot(g, x + 8, y + 30);

        // Slot 0 is the menu's display-only filter slot. Its synced stack tells whether an item
        // type is being watched.
        boolean hasFilter = !menu.getSlot(0).getItem().isEmpty();
        String schwelle = "Schwelle: " + group(menu.threshold());
        // Being offline takes precedence over everything else. When online with no filter, a dash
        // is shown instead of an amount.
        String bestand = !menu.online() ? "Im Netz: kein Strom"
                : hasFilter ? "Im Netz: " + group(menu.amount()) : "Im Netz: -";
        g.drawString(font, schwelle, x + 32, y + 32, 0xFFD2ECF5, false);
        // The status line turns red when the emitter has seen no network.
        g.drawString(font, bestand, x + 32, y + 42,
                menu.online() ? 0xFF6F93A3 : 0xFFE06C6C, false);

        // ---------- Signal ----------
        QuantumTheme.label(g, font, "SIGNAL", x + 8, y + 88, x + 168);
        // The missing-filter case is checked first so it gets its own hint. signalOn() would also
        // return false there, but could not say why.
        String signal = !hasFilter ? "aus - erst eine Sorte hineinlegen"
                : menu.signalOn() ? "AN" : "aus";
        int colour = hasFilter && menu.signalOn() ? 0xFF7CE07C : 0xFF6F93A3;
        // The state is placed right after the "SIGNAL" label text plus an 8-pixel gap.
        g.drawString(font, signal, x + 8 + font.width("SIGNAL") + 8, y + 88, colour, false);

        // ---------- Spielerinventar (unter den Bedienflaechen) ----------
        QuantumTheme.label(g, font, "INVENTAR", x + 8, y + 96, x + 168);
        // These are background-only slots at y+108, y+126 and y+144, with the hotbar at y+168.
        // They must match the slot positions the menu adds.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                QuantumTheme.slot(g, x + 8 + col * 18, y + 108 + row * 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            QuantumTheme.slot(g, x + 8 + col * 18, y + 168);
        }
    }

    @Override
    protected void renderTooltip(GuiGraphics g, int mouseX, int mouseY) {
        int sx = leftPos + 8;
        int sy = topPos + 30;
        // The hover area is exactly the 18-by-18 filter slot at (x+8, y+30).
        if (mouseX >= sx && mouseX < sx + 18 && mouseY >= sy && mouseY < sy + 18) {
            List<Component> lines = new ArrayList<>();
            ItemStack stack = menu.getSlot(0).getItem();
            if (stack.isEmpty()) {
                lines.add(Component.literal("\u00a77Keine Sorte gewaehlt"));
                lines.add(Component.literal("\u00a78Mit einem Item anklicken, um sie festzulegen"));
                lines.add(Component.literal("\u00a78Ohne Sorte gibt der Waechter nie ein Signal"));
            } else {
                // With a filter set, the tooltip shows the item name followed by the same amount
                // and threshold the panel shows.
                lines.add(stack.getHoverName());
                lines.add(Component.literal("\u00a77Im Netz: \u00a7f" + group(menu.amount())));
                lines.add(Component.literal("\u00a77Schwelle: \u00a7f" + group(menu.threshold())));
                // The menu clears the filter when the slot is clicked with an empty cursor and any
                // button other than left.
                lines.add(Component.literal("\u00a78Rechtsklick leert den Platz"));
            }
            g.renderComponentTooltip(font, lines, mouseX, mouseY);
            return;
        }
        // Outside the filter slot, normal item tooltips apply.
        super.renderTooltip(g, mouseX, mouseY);
    }

    /**
     * Works on the digits of the absolute value. A dot is inserted before each digit (except the
     * first) whose remaining digit count, itself included, is a multiple of three. For 1234567,
     * dots go before index 1 (six left) and index 4 (three left), giving "1.234.567". For -1000
     * the result is "-1.000", since the sign is re-added at the end.
     */
    private static String group(long value) {
        String digits = Long.toString(Math.abs(value));
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                out.append('.');
            }
            out.append(digits.charAt(i));
        }
        return (value < 0 ? "-" : "") + out;
    }
}
