// Stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode (the real one cannot be had here): only what the stand-in's container screens and a right-click into the air call.
package net.minecraft.client.multiplayer;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;

/**
 * The client's side of playing: clicks in menus are done on the client copy and sent to the server;
 * a right-click into the air runs the item's use here, then on the server.
 */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    /**
     * A click in the player's open menu: the client copy does the click at once, then the click goes
     * to the server with the slots and the carried stack as the client now shows them; the server
     * sends back whatever it has otherwise. A click for another menu is ignored.
     */
    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType, Player player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null || containerId != menu.containerId) return;
        List<ItemStack> before = new ArrayList<>();
        for (int i = 0; i < menu.slots.size(); i++) before.add(menu.slots.get(i).getItem().copy());
        menu.clicked(slotId, mouseButton, clickType, player);
        Int2ObjectMap<ItemStack> changed = new Int2ObjectOpenHashMap<>();
        for (int i = 0; i < menu.slots.size(); i++) {
            ItemStack now = menu.slots.get(i).getItem();
            if (!ItemStack.matches(before.get(i), now)) changed.put(i, now.copy());
        }
        connection.sendContainerClick(containerId, slotId, mouseButton, clickType, menu.getCarried().copy(), changed);
    }

    /** A right-click into the air: the item's use on the client (its result stack goes into the hand), then on the server. */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty()) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> result = stack.getItem().use(minecraft.level, player, hand);
        if (result.getObject() != stack) player.setItemInHand(hand, result.getObject());
        connection.sendUseItem(hand);
        return result.getResult();
    }
}
