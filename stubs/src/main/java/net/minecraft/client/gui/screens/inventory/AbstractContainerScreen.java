// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.AbstractContainerScreen (the real one cannot be had here): only what the mod and the stand-in's client parts call.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * A screen that shows a menu: the background (renderBg), the widgets, the active slots with their
 * items, the labels, and the item on the cursor. The panel of imageWidth x imageHeight is centred
 * (leftPos, topPos); slot positions are relative to it.
 *
 * <p>Clicks on slots go through {@code minecraft.gameMode.handleInventoryMouseClick} as in the
 * real game. With an empty cursor the press clicks the slot at once (Shift: QUICK_MOVE, middle
 * button: CLONE); with an item on the cursor the click is done when the button is released, over the
 * slot then under the mouse (PICKUP), or outside the panel (slot -999: the item is thrown). The stand-in
 * does not spread a held stack over several slots by dragging.
 *
 * <p>As in 1.21, render does not draw the tooltips: a screen calls renderTooltip itself.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    private static final int SLOT_HIGHLIGHT = 0x80FFFFFF;
    private static final int LABEL_COLOR = 0x404040;

    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int titleLabelX;
    protected int titleLabelY;
    protected int inventoryLabelX;
    protected int inventoryLabelY;
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected Slot hoveredSlot;
    protected int leftPos;
    protected int topPos;

    private boolean skipNextRelease;
    private boolean clickOnRelease;
    private int clickOnReleaseButton;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void init() {
        this.leftPos = (this.width - this.imageWidth) / 2;
        this.topPos = (this.height - this.imageHeight) / 2;
    }

    @Override
    public T getMenu() {
        return menu;
    }

    // ---------------------------------------------------------------- drawing

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate((float) leftPos, (float) topPos, 0.0F);
        hoveredSlot = null;
        for (Slot slot : menu.slots) {
            if (!slot.isActive()) continue;
            renderSlot(guiGraphics, slot);
            if (isHovering(slot, mouseX, mouseY)) {
                hoveredSlot = slot;
                guiGraphics.fillGradient(slot.x, slot.y, slot.x + 16, slot.y + 16, SLOT_HIGHLIGHT, SLOT_HIGHLIGHT);
            }
        }
        renderLabels(guiGraphics, mouseX, mouseY);
        ItemStack carried = menu.getCarried();
        if (!carried.isEmpty()) {
            int x = mouseX - leftPos - 8;
            int y = mouseY - topPos - 8;
            guiGraphics.renderItem(carried, x, y);
            guiGraphics.renderItemDecorations(font, carried, x, y);
        }
        guiGraphics.pose().popPose();
    }

    /** The darkened background, then the panel (renderBg). */
    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        renderBg(guiGraphics, partialTick, mouseX, mouseY);
    }

    protected abstract void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY);

    /** The title and the inventory caption, relative to the panel. */
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.drawString(font, title, titleLabelX, titleLabelY, LABEL_COLOR, false);
        guiGraphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, LABEL_COLOR, false);
    }

    protected void renderSlot(GuiGraphics guiGraphics, Slot slot) {
        ItemStack stack = slot.getItem();
        guiGraphics.renderItem(stack, slot.x, slot.y);
        guiGraphics.renderItemDecorations(font, stack, slot.x, slot.y);
    }

    /** The tooltip of the item in the hovered slot, while nothing is on the cursor. */
    protected void renderTooltip(GuiGraphics guiGraphics, int x, int y) {
        if (menu.getCarried().isEmpty() && hoveredSlot != null && !hoveredSlot.getItem().isEmpty()) {
            guiGraphics.renderTooltip(font, hoveredSlot.getItem(), x, y);
        }
    }

    // ---------------------------------------------------------------- ticking and closing

    @Override
    public final void tick() {
        super.tick();
        containerTick();
    }

    protected void containerTick() {
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void removed() {
        if (minecraft.player != null) menu.removed(minecraft.player);
    }

    /** Closes the menu (the server hears of it through the player's connection) and the screen. */
    @Override
    public void onClose() {
        minecraft.player.closeContainer();
        super.onClose();
    }

    // ---------------------------------------------------------------- input

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        clickOnRelease = false;
        skipNextRelease = false;
        if (button < 0 || button > 2) return true;
        Slot slot = findSlot(mouseX, mouseY);
        int slotId = slotIdAt(slot, mouseX, mouseY, button);
        if (slotId == -1) return true;
        if (menu.getCarried().isEmpty()) {
            ClickType type;
            if (button == 2) {
                type = ClickType.CLONE;
            } else if (slotId != AbstractContainerMenu.SLOT_CLICKED_OUTSIDE && hasShiftDown()) {
                type = ClickType.QUICK_MOVE;
            } else if (slotId == AbstractContainerMenu.SLOT_CLICKED_OUTSIDE) {
                type = ClickType.THROW;
            } else {
                type = ClickType.PICKUP;
            }
            slotClicked(slot, slotId, button, type);
            skipNextRelease = true;
        } else {
            clickOnRelease = true;
            clickOnReleaseButton = button;
        }
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        super.mouseReleased(mouseX, mouseY, button);   // releases a widget; the slot logic goes on as in the real one
        if (skipNextRelease) {
            skipNextRelease = false;
            return true;
        }
        if (clickOnRelease && clickOnReleaseButton == button) {
            clickOnRelease = false;
            Slot slot = findSlot(mouseX, mouseY);
            int slotId = slotIdAt(slot, mouseX, mouseY, button);
            if (slotId != -1 && !menu.getCarried().isEmpty()) {
                if (button == 2) {
                    slotClicked(slot, slotId, button, ClickType.CLONE);
                } else {
                    boolean quickMove = slotId != AbstractContainerMenu.SLOT_CLICKED_OUTSIDE && hasShiftDown();
                    slotClicked(slot, slotId, button, quickMove ? ClickType.QUICK_MOVE : ClickType.PICKUP);
                }
            }
        }
        return true;
    }

    /** Escape (in Screen) or the inventory key closes the screen. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (super.keyPressed(keyCode, scanCode, modifiers)) return true;
        if (minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            onClose();
            return true;
        }
        return false;
    }

    /** Sends a click in the menu: the slot's index if there is a slot, else the given id (-999 = outside). */
    protected void slotClicked(Slot slot, int slotId, int mouseButton, ClickType type) {
        if (slot != null) slotId = slot.index;
        minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slotId, mouseButton, type, minecraft.player);
    }

    private int slotIdAt(Slot slot, double mouseX, double mouseY, int button) {
        if (slot != null) return slot.index;
        return hasClickedOutside(mouseX, mouseY, leftPos, topPos, button) ? AbstractContainerMenu.SLOT_CLICKED_OUTSIDE : -1;
    }

    protected boolean hasClickedOutside(double mouseX, double mouseY, int guiLeft, int guiTop, int mouseButton) {
        return mouseX < guiLeft || mouseY < guiTop || mouseX >= guiLeft + imageWidth || mouseY >= guiTop + imageHeight;
    }

    private Slot findSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            if (slot.isActive() && isHovering(slot, mouseX, mouseY)) return slot;
        }
        return null;
    }

    private boolean isHovering(Slot slot, double mouseX, double mouseY) {
        return isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY);
    }

    /** Whether the mouse is over the rectangle (relative to the panel, with a pixel of margin). */
    protected boolean isHovering(int x, int y, int width, int height, double mouseX, double mouseY) {
        double relX = mouseX - leftPos;
        double relY = mouseY - topPos;
        return relX >= x - 1 && relX < x + width + 1 && relY >= y - 1 && relY < y + height + 1;
    }
}
