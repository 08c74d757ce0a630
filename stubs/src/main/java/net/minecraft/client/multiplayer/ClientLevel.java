// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel (the real one cannot be had here): the client's copy of a world.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

/** The world as the client sees it (isClientSide is true); its recipes come from the connection. */
public class ClientLevel extends Level {
    private final ClientPacketListener connection;

    public ClientLevel(ClientPacketListener connection, ResourceKey<Level> dimension, DimensionType dimensionType, RegistryAccess registryAccess) {
        super(true, dimension, dimensionType, registryAccess);
        this.connection = connection;
    }

    @Override
    public RecipeManager getRecipeManager() {
        return connection.getRecipeManager();
    }
}
