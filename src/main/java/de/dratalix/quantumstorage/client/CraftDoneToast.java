package de.dratalix.quantumstorage.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Benachrichtigung "Auftrag fertig": zeigt das herausgegebene Item in der schlichten
 * Advancement-Box und spielt einen Ton ab.
 */
@OnlyIn(Dist.CLIENT)
public class CraftDoneToast implements Toast {

    private static final ResourceLocation HINTERGRUND =
            ResourceLocation.withDefaultNamespace("toast/advancement");

    /** Wie lange die Benachrichtigung steht. */
    private static final long ANZEIGEDAUER = 5000L;

    /** Das herausgegebene Item — für das Icon in der Box. */
    private final ItemStack icon;

    /** Die vorgerenderte Textzeile, z.B. {@code "12x Diamond"}. */
    private final Component zeile;

    /** Der Ton soll genau einmal kommen, nicht bei jedem Frame. */
    private boolean tonGespielt = false;

    /**
     * @param icon  das herausgegebene Item (für Icon und Bezeichnung)
     * @param menge die auf einmal zurückgekommene Menge
     */
    public CraftDoneToast(ItemStack icon, long menge) {
        this.icon = icon;
        this.zeile = Component.literal(menge + "x " + icon.getHoverName().getString());
    }

    /** Jeder Toast ist sein eigenes Token und wird nicht mit anderen zusammengelegt. */
    @Override
    public Object getToken() {
        return this;
    }

    @Override
    public Toast.Visibility render(GuiGraphics g, ToastComponent toasts, long seitSichtbar) {
        g.blitSprite(HINTERGRUND, 0, 0, width(), height());

        Font font = toasts.getMinecraft().font;
        g.drawString(font, Component.literal("Auftrag fertig"), 30, 7, 0xFFFFFF00, false);
        g.drawString(font, zeile, 30, 18, 0xFFFFFFFF, false);

        // Ton genau einmal, sobald der Toast sichtbar ist.
        if (!tonGespielt && seitSichtbar > 0L) {
            tonGespielt = true;
            toasts.getMinecraft().getSoundManager().play(
                    SimpleSoundInstance.forUI(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 1.0F, 1.0F));
        }

        g.renderFakeItem(icon, 8, 8);

        return seitSichtbar >= ANZEIGEDAUER * toasts.getNotificationDisplayTimeMultiplier()
                ? Toast.Visibility.HIDE
                : Toast.Visibility.SHOW;
    }
}
