// Stand-in for the game's in-process connection of a client to its server (the real one cannot be had here): joins Minecraft.getInstance() to a server as one player.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * The server makes a player for the client; what the server sends that player reaches the client
 * here (menus, slot and data changes, chat, payloads), and the client's clicks, closes and payloads
 * reach the server player.
 */
public class LocalConnection implements ClientPacketListener {
    private final MinecraftServer server;
    private final ServerPlayer serverPlayer;
    private final List<Component> chat = new ArrayList<>();

    public LocalConnection(MinecraftServer server, String name) {
        this.server = server;
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8)), name);
        ServerLevel level = server.overworld();
        this.serverPlayer = new ServerPlayer(server, level, profile);
        serverPlayer.setPos(level.getSharedSpawnPos().getX() + 0.5, level.getSharedSpawnPos().getY(), level.getSharedSpawnPos().getZ() + 0.5);
        serverPlayer.connection = new ServerGamePacketListenerImpl(this::receive);
        serverPlayer.setGameMode(server.getDefaultGameType());
        server.getPlayerList().getPlayers().add(serverPlayer);
        level.players().add(serverPlayer);
        Minecraft mc = Minecraft.getInstance();
        mc.level = new ClientLevel(this, level.dimension(), level.dimensionType(), server.registryAccess());
        mc.player = new LocalPlayer(mc, mc.level, profile, this);
        mc.player.setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        mc.player.getAbilities().instabuild = serverPlayer.getAbilities().instabuild; // the join tells the client its game mode
        mc.gameMode = new MultiPlayerGameMode(mc, this);
        NetworkRegistry.connectClient(serverPlayer);
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    /** The chat lines the server sent this client. */
    public List<Component> chat() {
        return chat;
    }

    /** On the client: what the server sent. */
    private void receive(Object packet) {
        Minecraft mc = Minecraft.getInstance();
        AbstractContainerMenu open = mc.player.containerMenu;
        if (packet instanceof ClientboundOpenScreenPacket p) {
            openScreen(p, p.type());
        } else if (packet instanceof ClientboundContainerSetSlotPacket p) {
            if (p.getContainerId() == -1) open.setCarried(p.getItem());
            else if (p.getContainerId() == open.containerId) open.setItem(p.getSlot(), p.getStateId(), p.getItem());
        } else if (packet instanceof ClientboundContainerSetDataPacket p) {
            if (p.containerId() == open.containerId) open.setData(p.id(), p.value());
        } else if (packet instanceof ClientboundContainerClosePacket p) {
            if (p.containerId() == open.containerId) mc.player.clientSideCloseContainer();
        } else if (packet instanceof ClientboundSystemChatPacket p) {
            chat.add(p.content());
            System.out.println("[Chat: " + serverPlayer.getGameProfile().getName() + "] " + p.content().getString());
        } else if (packet instanceof CustomPacketPayload payload) {
            NetworkRegistry.deliver(payload, false, mc.player, server.registryAccess());
        }
    }

    /** The client's copy of the menu, built by the menu type from the server's extra data, and its screen. */
    private <T extends AbstractContainerMenu> void openScreen(ClientboundOpenScreenPacket p, MenuType<T> type) {
        Minecraft mc = Minecraft.getInstance();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(p.extraData()), server.registryAccess());
        T menu = type.create(p.containerId(), mc.player.getInventory(), buf);
        MenuScreens.openScreen(type, menu, p.title());
    }

    /**
     * The server does the click; what the client reported is taken as what it shows, so the changes
     * sent afterwards put every slot and the carried stack where the server has them.
     */
    @Override
    public void sendContainerClick(int containerId, int slotId, int button, ClickType clickType, ItemStack carried, Int2ObjectMap<ItemStack> changedSlots) {
        AbstractContainerMenu menu = serverPlayer.containerMenu;
        if (menu.containerId != containerId || !menu.isValidSlotIndex(slotId)) return;
        menu.suppressRemoteUpdates();
        menu.clicked(slotId, button, clickType, serverPlayer);
        menu.resumeRemoteUpdates();
        changedSlots.forEach(menu::setRemoteSlot);
        menu.setRemoteCarried(carried);
        menu.broadcastChanges();
    }

    @Override
    public void sendUseItem(InteractionHand hand) {
        serverPlayer.gameMode.useItem(serverPlayer, serverPlayer.level(), serverPlayer.getItemInHand(hand), hand);
    }

    @Override
    public void sendContainerClose(int containerId) {
        if (serverPlayer.containerMenu.containerId == containerId) serverPlayer.containerMenu.removed(serverPlayer);
        serverPlayer.containerMenu = serverPlayer.inventoryMenu;
    }

    @Override
    public RecipeManager getRecipeManager() {
        return server.getRecipeManager();
    }
}
