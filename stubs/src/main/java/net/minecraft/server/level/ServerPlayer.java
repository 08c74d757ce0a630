// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer (the real one cannot be had here): only what the mod calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.util.OptionalInt;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;

/** A player on the server: in the game mode it was given (survival until then), an operator when ops.json lists it. */
public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    private final MinecraftServer server;
    public ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(packet -> {});
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    private int containerCounter;
    private GameType gameType = GameType.SURVIVAL;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Changes the game mode; in creative, placing takes nothing from the hand. */
    public void setGameMode(GameType mode) {
        gameType = mode;
        getAbilities().instabuild = mode == GameType.CREATIVE;
    }

    @Override
    public boolean isCreative() {
        return gameType == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameType == GameType.SPECTATOR;
    }

    @Override
    public boolean hasPermissions(int level) {
        return server.getProfilePermissions(getGameProfile()) >= level;
    }

    @Override
    public void sendSystemMessage(Component message) {
        connection.send(new ClientboundSystemChatPacket(message, false));
    }

    /** Keeps the open menu in step with the client and closes it when it is no longer valid. */
    @Override
    public void tick() {
        containerMenu.broadcastChanges();
        if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) closeContainer();
    }

    @Override
    public void closeContainer() {
        if (containerMenu != inventoryMenu) connection.send(new ClientboundContainerClosePacket(containerMenu.containerId));
        super.closeContainer();
    }

    /**
     * Builds the server menu, writes the extra data for the client's copy and tells the client to
     * open it; the menu then keeps the client in step through broadcastChanges.
     */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (containerMenu != inventoryMenu) super.closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
        extraDataWriter.accept(buf);
        byte[] extra = new byte[buf.readableBytes()];
        buf.readBytes(extra);
        connection.send(new ClientboundOpenScreenPacket(menu.containerId, menu.getType(), provider.getDisplayName(), extra));
        containerMenu = menu;
        menu.setSynchronizer(connection::send);
        menu.broadcastFullState();
        return OptionalInt.of(containerCounter);
    }
}
