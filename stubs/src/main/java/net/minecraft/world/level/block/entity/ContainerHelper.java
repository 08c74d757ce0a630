// Stand-in for Minecraft's net.minecraft.world.ContainerHelper (the real one cannot be had here): saving a container's stacks by slot.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

final class ContainerHelper {
    private ContainerHelper() {}

    static void saveAllItems(CompoundTag tag, Container container, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack s = container.getItem(i);
            if (s.isEmpty()) continue;
            CompoundTag one = (CompoundTag) s.save(registries);
            one.putByte("Slot", (byte) i);
            list.add(one);
        }
        tag.put("Items", list);
    }

    static void loadAllItems(CompoundTag tag, Container container, HolderLookup.Provider registries) {
        // Clears first and checks no slot range; Minecraft's version leaves clearing to callers
        // and skips slots outside the list.
        container.clearContent();
        ListTag list = tag.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag one = list.getCompound(i);
            ItemStack.parse(registries, one).ifPresent(s -> container.setItem(one.getByte("Slot") & 255, s));
        }
    }
}
