// Stand-in for Minecraft's net.minecraft.client.gui.screens.MenuScreens (the real one cannot be had here): the menu type to screen registry, filled through RegisterMenuScreensEvent.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/** Which screen shows which menu type. */
public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    private MenuScreens() {
    }

    /**
     * The event that fills this registry. The real game posts it once on the mod bus while the client
     * starts; the host does the same with the event made here. Each such event starts from an empty
     * registry, so a second client start in the same process (tests) registers anew.
     */
    public static RegisterMenuScreensEvent createRegisterEvent() {
        SCREENS.clear();
        return new RegisterMenuScreensEvent(SCREENS);
    }

    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> Optional<ScreenConstructor<T, ?>> getScreenFactory(MenuType<T> type) {
        return Optional.ofNullable((ScreenConstructor<T, ?>) SCREENS.get(type));
    }

    /**
     * What the real client does when the server opens a menu: the screen registered for the menu's
     * type is made for the client copy of the menu (which the host builds from the menu type and the
     * server's data), the player's open menu becomes that menu and the screen opens. Returns the
     * screen, or null when no screen is registered for the type.
     */
    public static <T extends AbstractContainerMenu> Screen openScreen(MenuType<T> type, T menu, Component title) {
        Optional<ScreenConstructor<T, ?>> factory = getScreenFactory(type);
        if (factory.isEmpty()) return null;
        Minecraft minecraft = Minecraft.getInstance();
        Screen screen = factory.get().create(menu, minecraft.player.getInventory(), title);
        minecraft.player.containerMenu = menu;
        minecraft.setScreen(screen);
        return screen;
    }

    /** Makes the screen of a menu. */
    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen & MenuAccess<T>> {
        U create(T menu, Inventory inventory, Component title);
    }
}
