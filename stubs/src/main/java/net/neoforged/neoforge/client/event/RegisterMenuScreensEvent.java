// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterMenuScreensEvent (the real one cannot be had here): only what the mod calls.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.Event;

/**
 * Mod-bus event for tying menu types to their screens. What is registered goes into the map it was
 * made with (MenuScreens.createRegisterEvent() gives MenuScreens' own, which makes and opens the screens).
 */
public class RegisterMenuScreensEvent extends Event {
    private final Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> registeredScreens;

    public RegisterMenuScreensEvent(Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> registeredScreens) {
        this.registeredScreens = registeredScreens;
    }

    /** Ties a menu type to its screen; a second screen for the same type is an error. */
    public <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(
            MenuType<? extends M> menuType, MenuScreens.ScreenConstructor<M, U> screenConstructor) {
        if (registeredScreens.containsKey(menuType)) {
            throw new IllegalStateException("Duplicate attempt to register a screen for menu type " + menuType);
        }
        registeredScreens.put(menuType, screenConstructor);
    }
}
