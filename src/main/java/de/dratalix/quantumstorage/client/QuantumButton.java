package de.dratalix.quantumstorage.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Knopf im Quantum-Look, gezeichnet mit {@link QuantumTheme#button}. Ein Druck
 * führt die übergebene Aktion aus; hervorgehoben (gewählter Reiter,
 * eingeschaltete Option) sieht er aus wie unter der Maus.
 */
public class QuantumButton extends AbstractButton {

    private final Runnable aktion;
    private boolean highlighted = false;

    public QuantumButton(int x, int y, int width, int height, Component message, Runnable onPress) {
        super(x, y, width, height, message);
        this.aktion = onPress;
    }

    /** Schaltet die Hervorhebung an oder aus. */
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public void onPress() {
        aktion.run();
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        QuantumTheme.button(g, Minecraft.getInstance().font, getMessage().getString(),
                getX(), getY(), getWidth(), getHeight(), isHovered() || highlighted);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        this.defaultButtonNarrationText(output);
    }
}
