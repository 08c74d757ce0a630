// Stand-in for Minecraft's net.minecraft.world.inventory.MenuType (the real one cannot be had here): only what the mod calls.
package net.minecraft.world.inventory;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;

/** A kind of menu and how the client builds its copy from what the server sent. */
public class MenuType<T extends AbstractContainerMenu> {
    private final ClientFactory<T> factory;

    public MenuType(ClientFactory<T> factory) {
        this.factory = factory;
    }

    /** The client's copy of a menu, built from the buffer the server wrote when it opened the menu. */
    public T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        return factory.create(containerId, inventory, extraData);
    }

    @FunctionalInterface
    public interface ClientFactory<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData);
    }
}
