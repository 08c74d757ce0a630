// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener (the real one cannot be had here): the client's link to the server, which the host implements.
package net.minecraft.client.multiplayer;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;

/**
 * The connection of the client to the server. The real one sends packets; here the host implements
 * it and passes each message to its server side.
 */
public interface ClientPacketListener {
    /**
     * What the real client sends as a ServerboundContainerClickPacket: a click in the open menu, with
     * the carried stack and the changed slots as the client shows them after the click.
     */
    void sendContainerClick(int containerId, int slotId, int button, ClickType clickType, ItemStack carried, Int2ObjectMap<ItemStack> changedSlots);

    /** What the real client sends as a ServerboundUseItemPacket: a right-click into the air with the hand. */
    void sendUseItem(InteractionHand hand);

    /** What the real client sends as a ServerboundContainerClosePacket: the open menu was closed. */
    void sendContainerClose(int containerId);

    /** The recipes the server sent to the client. */
    RecipeManager getRecipeManager();
}
