/*
 * Fluid card whose contents live under the "QuantumFluidCard" key of the stack's CUSTOM_DATA
 * component. The capacity always comes from the item type through capacityOf and is never read
 * from the stored tag. readData decodes the tag into a FluidCardData. A changed FluidCardData only
 * persists once writeData stores it back on the stack. The tooltip decodes the contents when
 * registries are available and lists used volume, type count and fluids by amount.
 */
package de.dratalix.quantumstorage.item;

import de.dratalix.quantumstorage.api.storage.FluidCardData;
import de.dratalix.quantumstorage.api.storage.FluidKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

/**
 * Fluid card with a fixed capacity in mB. The contents are stored as custom data on the stack.
 */
public class FluidCardItem extends Item {
    private static final String DATA_KEY = "QuantumFluidCard";

    /**
     * Capacity in mB, handed to every FluidCardData that readData creates or loads for this card.
     */
    private final long capacityMb;

    public FluidCardItem(Properties properties, long capacityMb) {
        super(properties);
        this.capacityMb = capacityMb;
    }

    public long getCapacityMb() {
        return capacityMb;
    }

    /**
     * Capacity for a {@link FluidCardData} on this card, 0 if the stack is no card.
     */
    public static long capacityOf(ItemStack stack) {
        // A stack that is not a fluid card yields 0, so data read from it has no room.
        return stack.getItem() instanceof FluidCardItem card ? card.getCapacityMb() : 0L;
    }

    public static boolean isCard(ItemStack stack) {
        // Unlike capacityOf, this also rejects empty stacks.
        return !stack.isEmpty() && stack.getItem() instanceof FluidCardItem;
    }

    /**
     * Reads the card contents; an empty card yields an empty {@link FluidCardData}.
     * Requires a registry provider for decoding the stored fluid keys.
     */
    public static FluidCardData readData(ItemStack stack, HolderLookup.Provider registries) {
        long capacity = capacityOf(stack);
        CustomData custom = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // Works on a copy of the tag, so reading never alters the stack.
        CompoundTag tag = custom.copyTag();
        if (tag.contains(DATA_KEY)) {
            // The capacity passed to load comes from the item type, not from the saved tag.
            return FluidCardData.load(tag.getCompound(DATA_KEY), registries, capacity);
        }
        // A card without the key has never been written, so it gets fresh empty data sized to the
        // card.
        return new FluidCardData(capacity);
    }

    /**
     * Writes card contents back onto the stack.
     */
    public static void writeData(ItemStack stack, FluidCardData data, HolderLookup.Provider registries) {
        CustomData custom = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // Copying the existing tag and adding one key keeps any other custom-data keys on the
        // stack. The new component then replaces the old one as a whole.
        CompoundTag tag = custom.copyTag();
        tag.put(DATA_KEY, data.save(registries));
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    private static String mitEimern(long mb) {
        // Integer division rounds down: 2500 gives "2500 mB (2 Eimer)".
        return mb + " mB (" + (mb / 1_000) + " Eimer)";
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        HolderLookup.Provider registries = context.registries();
        // Stored fluid keys can only be decoded with registries; without them only the capacity
        // line is shown.
        if (registries != null) {
            FluidCardData data = readData(stack, registries);
            tooltip.add(Component.literal("§7Belegt: §e" + data.getUsedMb() + "§7 / §e" + mitEimern(capacityMb)));
            // The limit of 8 is fixed text here and is not read from the data.
            tooltip.add(Component.literal("§7Sorten: §e" + data.getTypeCount() + "§7 / §e8"));
            inhalt(data, tooltip);
        } else {
            tooltip.add(Component.literal("§7Fasst: §e" + mitEimern(capacityMb)));
        }
        tooltip.add(Component.literal("§8Gehoert ins Laufwerksregal"));
        super.appendHoverText(stack, context, tooltip, flag);
    }

    private static void inhalt(FluidCardData data, List<Component> lines) {
        if (data.isEmpty()) {
            lines.add(Component.literal("§8leer"));
            return;
        }
        ArrayList<Map.Entry<FluidKey, Long>> sortiert = new ArrayList<>(data.getContents().entrySet());
        // Comparing b before a sorts from largest amount to smallest.
        sortiert.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        for (Map.Entry<FluidKey, Long> eintrag : sortiert) {
            // Each amount is shown in whole buckets, rounded down, so 999 mB appears as 0.
            lines.add(Component.literal("§8- §7" + eintrag.getKey().displayName()
                    + " §8" + (eintrag.getValue() / 1_000) + " Eimer"));
        }
    }
}
