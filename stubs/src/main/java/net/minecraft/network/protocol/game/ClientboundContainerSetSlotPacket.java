// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket (the real one cannot be had here): only what the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

/** A slot's new content (container -1 and slot -1: the carried stack). */
public record ClientboundContainerSetSlotPacket(int containerId, int stateId, int slot, ItemStack itemStack)
        implements Packet<ClientGamePacketListener> {
    /** The packet holds its own copy of the stack, as a sent packet does. */
    public ClientboundContainerSetSlotPacket {
        itemStack = itemStack.copy();
    }

    public int getContainerId() { return containerId; }

    public int getStateId() { return stateId; }

    public int getSlot() { return slot; }

    public ItemStack getItem() { return itemStack; }
}
