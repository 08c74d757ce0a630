/*
 * Draws the bus configuration window and its option buttons, all reading their state from BusMenu
 * instead of holding any. A button click only sends a payload carrying the container id; the
 * button text changes once the menu reports new values, which containerTick copies onto the
 * buttons every tick. renderBg paints the panel, filter row, card row and player inventory,
 * renderLabels writes stock amounts over filled filter slots, and renderTooltip replaces the
 * standard tooltip across the nine filter places. Whether the menu uses priority decides both the
 * third button and a window 18 pixels taller.
 */
package de.dratalix.quantumstorage.gui;

import de.dratalix.quantumstorage.api.IPrioritized;
import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.client.QuantumButton;
import de.dratalix.quantumstorage.client.QuantumTheme;
import de.dratalix.quantumstorage.network.payload.BusPriorityPayload;
import de.dratalix.quantumstorage.network.payload.BusRedstonePayload;
import de.dratalix.quantumstorage.network.payload.BusSidePayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** Arbeits-Oberflaeche der Busse. */
public class BusScreen extends AbstractContainerScreen<BusMenu> {

    /**
     * Created in init; containerTick rewrites their text and highlight from the menu on each tick.
     */
    private QuantumButton redstoneButton;
    private QuantumButton sideButton;
    /**
     * Stays null when the menu does not use priority, which is why containerTick checks it before
     * use.
     */
    private QuantumButton priorityButton;

    public BusScreen(BusMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        // mit Vorrang ein 18er-Streifen mehr.
        this.imageHeight = menu.usesPriority() ? 222 : 204;
    }

    /** y des Spieler-Inventars - haengt vom Vorrang-Streifen ab. */
    private int invY() {
        // Must move in step with imageHeight: both grow by 18 with priority, so the hotbar at iy +
        // 60 still ends inside the panel (144 + 60 + 18 = 222, 126 + 60 + 18 = 204).
        return menu.usesPriority() ? 144 : 126;
    }

    @Override
    protected void init() {
        super.init();
        inventoryLabelY = invY() - 12;
        // Buttons are stacked 18 pixels apart at 88, 106 and 124; the third exists only with
        // priority, which is the room the lower inventory position leaves.
        sideButton = new QuantumButton(leftPos + 8, topPos + 88, 160, 14,
                sideLabel(), this::toggleSide);
        this.addRenderableWidget(sideButton);

        redstoneButton = new QuantumButton(leftPos + 8, topPos + 106, 160, 14,
                redstoneLabel(), this::toggleRedstone);
        this.addRenderableWidget(redstoneButton);

        if (menu.usesPriority()) {
            priorityButton = new QuantumButton(leftPos + 8, topPos + 124, 160, 14,
                    priorityLabel(), this::togglePriority);
            this.addRenderableWidget(priorityButton);
        }
    }

    /**
     * A positive value adds the asked-earlier note, a negative one the asked-later note and zero
     * none; the number itself is formatted by IPrioritized.label.
     */
    private Component priorityLabel() {
        int p = menu.priority();
        String was = p > 0 ? " - wird frueher gefragt" : p < 0 ? " - wird spaeter gefragt" : "";
        return Component.literal("VORRANG: " + IPrioritized.label(p) + was);
    }

    private void togglePriority() {
        // Sends only the container id, so the client never picks the next value; the new one
        // reaches the label through the menu in containerTick.
        PacketDistributor.sendToServer(new BusPriorityPayload(menu.containerId));
    }

    private Component sideLabel() {
        // Example: 0 slots gives "nichts erreichbar", 1 gives "1 Fach", 5 gives "5 Faecher".
        int slots = menu.reachableSlots();
        String was = slots == 0 ? "nichts erreichbar"
                : slots + (slots == 1 ? " Fach" : " Faecher");
        return Component.literal("SEITE: " + sideName(menu.targetSide()) + " - " + was);
    }

    private static String sideName(int side) {
        // Codes 1 to 7 map to a direction or to all; 0 and any other value fall back to the
        // adjacent text.
        return switch (side) {
            case 1 -> "unten";
            case 2 -> "oben";
            case 3 -> "Norden";
            case 4 -> "Sueden";
            case 5 -> "Westen";
            case 6 -> "Osten";
            case 7 -> "alles";
            default -> "anliegende";
        };
    }

    private void toggleSide() {
        PacketDistributor.sendToServer(new BusSidePayload(menu.containerId));
    }

    private Component redstoneLabel() {
        // Mode 1 works only with a signal, 2 only without, and any other value always.
        String mode = switch (menu.redstoneMode()) {
            case 1 -> "arbeitet nur MIT Redstone-Signal";
            case 2 -> "arbeitet nur OHNE Redstone-Signal";
            default -> "arbeitet immer";
        };
        return Component.literal("REDSTONE: " + mode);
    }

    private void toggleRedstone() {
        PacketDistributor.sendToServer(new BusRedstonePayload(menu.containerId));
    }

    @Override
    public void containerTick() {
        super.containerTick();
        // The click handlers never touch the buttons, so this per-tick refresh is what makes a
        // change visible; highlight marks a redstone mode other than 0, at least one reachable
        // slot, or a non-zero priority.
        if (redstoneButton != null) {
            redstoneButton.setMessage(redstoneLabel());
            redstoneButton.setHighlighted(menu.redstoneMode() != 0);
        }
        if (sideButton != null) {
            sideButton.setMessage(sideLabel());
            sideButton.setHighlighted(menu.reachableSlots() > 0);
        }
        if (priorityButton != null) {
            priorityButton.setMessage(priorityLabel());
            priorityButton.setHighlighted(menu.priority() != 0);
        }
    }

    // Keine Standard-Beschriftungen - wir zeichnen die Zonen selbst.
    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Stueckzahlen auf die gefuellten Filterplaetze malen.
        int capacity = menu.filterCapacity();
        // Relies on the filter places being the menu's first slots, so slot i is filter place i;
        // empty places get no text.
        for (int i = 0; i < capacity; i++) {
            if (menu.slots.get(i).getItem().isEmpty()) {
                continue;
            }
            int amount = menu.stockAt(i);
            // "*" appears when the bus cannot stock or the amount is 0 or less; otherwise
            // shortNumber shortens it, e.g. 1500 becomes "1k".
            String text = menu.canStock() && amount > 0 ? shortNumber(amount) : "*";
            // Coordinates are relative to the panel here, matching the slots that renderBg draws
            // at x + 8 + i * 18, y + 30.
            int sx = 8 + i * 18;
            int sy = 30;
            // Weit ueber dem Item zeichnen, damit der Text davor liegt.
            g.pose().pushPose();
            g.pose().translate(0.0F, 0.0F, 200.0F);
            // Right-aligned against the slot's inner edge at sx + 17 minus the text width, placed
            // in the lower half of the 18-pixel slot.
            g.drawString(font, text, sx + 17 - font.width(text), sy + 9, 0xFFFFFFFF, true);
            // Popping restores the pose so the z-offset does not carry over to the next place or
            // later drawing.
            g.pose().popPose();
        }
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        QuantumTheme.panel(g, x, y, imageWidth, imageHeight);
        QuantumTheme.title(g, font, this.title.getString(), x + 8, y + 7);

        int capacity = menu.filterCapacity();

        // Filter: 9 Plaetze, die ersten (capacity) aktiv.
        String filterHint = menu.canStock()
                ? "FILTER (" + capacity + ") - Menge = Sollmenge"
                : "FILTER (" + capacity + ")";
        QuantumTheme.label(g, font, filterHint, x + 8, y + 20, x + 168);
        QuantumTheme.section(g, x + 8, y + 30, 9 * 18, 18);
        // All nine places are drawn but only the first capacity are usable; e.g. capacity 5 shows
        // places 5 to 8 in the dimmed locked style.
        for (int i = 0; i < 9; i++) {
            int sx = x + 8 + i * 18;
            int sy = y + 30;
            if (i < capacity) {
                QuantumTheme.slot(g, sx, sy);
            } else {
                // gesperrter Platz: gedimmt, damit klar ist "dafuer braucht's Karten".
                g.fill(sx, sy, sx + 18, sy + 18, 0xFF04080B);
                g.fill(sx + 1, sy + 1, sx + 17, sy + 17, 0xFF0A0F13);
                g.fill(sx + 5, sy + 8, sx + 13, sy + 9, 0xFF2A3D4A);
            }
        }

        QuantumTheme.label(g, font, "KARTEN (" + menu.getTier() + ")",
                x + 8, y + 54, x + 168);
        // The card row is getTier() slots wide, 18 pixels per slot.
        QuantumTheme.section(g, x + 8, y + 64, menu.getTier() * 18, 18);
        for (int i = 0; i < menu.getTier(); i++) {
            QuantumTheme.slot(g, x + 8 + i * 18, y + 64);
        }

        int iy = invY();
        QuantumTheme.label(g, font, "INVENTAR", x + 8, y + iy - 2, x + 168);
        // Three main rows start at invY and the hotbar sits 60 below, a 6-pixel gap after the 54
        // pixels of rows.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                QuantumTheme.slot(g, x + 8 + col * 18, y + iy + row * 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            QuantumTheme.slot(g, x + 8 + col * 18, y + iy + 60);
        }
    }

    @Override
    protected void renderTooltip(GuiGraphics g, int mouseX, int mouseY) {
        // Tooltips erklaeren die Zahl und den Karten-Krams.
        int capacity = menu.filterCapacity();
        // The hit test covers all nine filter places, locked ones included; returning here skips
        // the standard item tooltip for them.
        for (int i = 0; i < 9; i++) {
            int sx = leftPos + 8 + i * 18;
            int sy = topPos + 30;
            if (mouseX >= sx && mouseX < sx + 18 && mouseY >= sy && mouseY < sy + 18) {
                renderFilterTooltip(g, mouseX, mouseY, i, capacity);
                return;
            }
        }
        super.renderTooltip(g, mouseX, mouseY);
    }

    private void renderFilterTooltip(GuiGraphics g, int mouseX, int mouseY, int i, int capacity) {
        List<Component> lines = new ArrayList<>();
        // Locked places get a fixed two-line hint and nothing else.
        if (i >= capacity) {
            lines.add(Component.literal("§8Platz gesperrt"));
            lines.add(Component.literal(
                    "§7Eine Filter-Karte gibt vier weitere Plaetze"));
            g.renderComponentTooltip(font, lines, mouseX, mouseY);
            return;
        }
        ItemStack stack = menu.slots.get(i).getItem();
        if (stack.isEmpty()) {
            lines.add(Component.literal("§7Leerer Filterplatz"));
            lines.add(Component.literal(
                    "§8Mit einem Item anklicken, um ihn zu belegen"));
            if (menu.canStock()) {
                lines.add(Component.literal(
                        "§8Die Anzahl in der Hand wird zur Sollmenge"));
            }
        } else {
            lines.add(stack.getHoverName());
            // With stocking, an amount of 0 or less reads as pushing everything, a positive one as
            // the quantity to keep in the target.
            if (menu.canStock()) {
                int amount = menu.stockAt(i);
                lines.add(amount <= 0
                        ? Component.literal(
                                "§7Sollmenge: §falle (schiebt immer)")
                        : Component.literal(
                                "§7Sollmenge: §f" + amount + "§7 im Ziel halten"));
                lines.add(Component.literal(
                        "§8Linksklick +1, Rechtsklick -1, mit Shift 16"));
                lines.add(Component.literal(
                        "§8Rechtsklick bei 0 leert den Platz"));
            } else {
                // Without stocking, kind 1 names the tier from which TierStats allows stocking;
                // every other kind says the bus has no target amount.
                lines.add(menu.getKind() == 1
                        ? Component.literal(
                                "§8Nachfuellen erst ab Stufe "
                                        + TierStats.stockFromTier())
                        : Component.literal(
                                "§8Dieser Bus kennt keine Sollmenge"));
                lines.add(Component.literal(
                        "§8Rechtsklick leert den Platz"));
            }
        }
        g.renderComponentTooltip(font, lines, mouseX, mouseY);
    }

    private static String shortNumber(int value) {
        // Integer division truncates: 999 stays "999", 1999 becomes "1k".
        if (value >= 1000) {
            return (value / 1000) + "k";
        }
        return String.valueOf(value);
    }
}
