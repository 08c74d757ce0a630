// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.MenuAccess (the real one cannot be had here): only what the stand-in's screen registry uses.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.world.inventory.AbstractContainerMenu;

/** A screen that shows a menu. */
public interface MenuAccess<T extends AbstractContainerMenu> {
    T getMenu();
}
