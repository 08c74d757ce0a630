// Stand-in for NeoForge's net.neoforged.neoforge.common.extensions.IMenuTypeExtension (the real one cannot be had here): only what the mod calls.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.IContainerFactory;

public interface IMenuTypeExtension {
    /** A menu type whose client copy is built from the buffer the server's openMenu writer wrote. */
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        return new MenuType<>(factory::create);
    }
}
