/*
 * Shows the owner and four toggle buttons, one per rights bit. A click only sends a
 * SecurityTogglePayload with the container id and the bit; the screen never changes the rights
 * itself. Each tick the buttons are relabelled and highlighted from menu.gastRechte, so they
 * follow the value synced back from the server.
 */
package de.dratalix.quantumstorage.gui;

import de.dratalix.quantumstorage.api.Rechte;
import de.dratalix.quantumstorage.client.QuantumButton;
import de.dratalix.quantumstorage.client.QuantumTheme;
import de.dratalix.quantumstorage.network.payload.SecurityTogglePayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Bedienoberflaeche des Sicherheitsterminals: vier Schalter, einer je Recht.
 */
public class SecurityScreen extends AbstractContainerScreen<SecurityMenu> {

    /**
     * Single-bit masks passed unchanged to Rechte.hat, Rechte.name and the payload.
     */
    private static final int[] RECHTE = {1, 2, 4, 8};
    private final QuantumButton[] knoepfe = new QuantumButton[RECHTE.length];

    public SecurityScreen(SecurityMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        this.imageHeight = 124;
    }

    @Override
    protected void init() {
        super.init();
        for (int i = 0; i < RECHTE.length; i++) {
            int recht = RECHTE[i];
            // 14-px buttons spaced 18 px apart from y + 44; the last one ends at y + 112, inside
            // the 124-px panel.
            knoepfe[i] = new QuantumButton(leftPos + 8, topPos + 44 + i * 18, 160, 14,
                    beschriftung(recht), () -> schalte(recht));
            addRenderableWidget(knoepfe[i]);
        }
    }

    private Component beschriftung(int recht) {
        boolean an = Rechte.hat(menu.gastRechte(), recht);
        return Component.literal(Rechte.name(recht).toUpperCase() + ": "
                + (an ? "erlaubt" : "gesperrt"));
    }

    private void schalte(int recht) {
        // The label does not change here; it updates in containerTick once the new value arrives.
        PacketDistributor.sendToServer(new SecurityTogglePayload(menu.containerId, recht));
    }

    @Override
    public void containerTick() {
        super.containerTick();
        for (int i = 0; i < RECHTE.length; i++) {
            // Guards against ticks that happen before init has created the buttons.
            if (knoepfe[i] != null) {
                knoepfe[i].setMessage(beschriftung(RECHTE[i]));
                knoepfe[i].setHighlighted(Rechte.hat(menu.gastRechte(), RECHTE[i]));
            }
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
        QuantumTheme.title(g, font, "SICHERHEITSTERMINAL", x + 8, y + 7);
        QuantumTheme.label(g, font, "BESITZER: " + menu.besitzerName(), x + 8, y + 20, x + 168);
        QuantumTheme.label(g, font, "WAS GAESTE DUERFEN", x + 8, y + 34, x + 168);
    }
}
