package de.dratalix.quantumstorage.item;

import de.dratalix.quantumstorage.api.storage.StorageCardData;
import de.dratalix.quantumstorage.api.storage.StorageKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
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
 * Quantum storage card with a fixed capacity in SU. The contents are stored as custom data on the stack.
 */
public class StorageCardItem extends Item {
    private static final String DATA_KEY = "QuantumCard";

    private final long capacitySU;

    public StorageCardItem(Properties properties, long capacitySU) {
        super(properties);
        this.capacitySU = capacitySU;
    }

    public long getCapacitySU() {
        return capacitySU;
    }

    /**
     * Capacity for a {@link StorageCardData} on this item; 0 if the stack is no storage card.
     */
    public static long capacityOf(ItemStack stack) {
        // Any other item, including the empty stack, yields capacity 0.
        return stack.getItem() instanceof StorageCardItem card ? card.getCapacitySU() : 0L;
    }

    public static boolean isCard(ItemStack stack) {
        // Unlike capacityOf, this also rejects an empty stack.
        return !stack.isEmpty() && stack.getItem() instanceof StorageCardItem;
    }

    /**
     * Reads the contents of a card stack; an empty card yields an empty {@link StorageCardData}.
     * Requires a registry provider for the decoding of the item keys.
     */
    public static StorageCardData readData(ItemStack stack, HolderLookup.Provider registries) {
        long capacity = capacityOf(stack);
        CustomData custom = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // The tag is a copy, so reading never changes the stack.
        CompoundTag tag = custom.copyTag();
        if (tag.contains(DATA_KEY)) {
            // Capacity comes from the item type and is not read from the saved tag.
            return StorageCardData.load(tag.getCompound(DATA_KEY), registries, capacity);
        }
        return new StorageCardData(capacity);
    }

    /**
     * Writes card contents back onto the stack. The capacity follows automatically from the item type.
     */
    public static void writeData(ItemStack stack, StorageCardData data, HolderLookup.Provider registries) {
        CustomData custom = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // Other custom-data keys on the stack survive; only DATA_KEY is replaced.
        CompoundTag tag = custom.copyTag();
        tag.put(DATA_KEY, data.save(registries));
        // The edited copy must be set back as a new component, or the stack stays unchanged.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        HolderLookup.Provider registries = context.registries();
        // Without registries the stored item keys cannot be decoded, so only the capacity is
        // shown.
        if (registries != null) {
            StorageCardData data = readData(stack, registries);
            tooltipComponents.add(Component.literal("§7Belegt: §e" + data.getUsedSU() + "§7 / §e" + capacitySU + " SU"));
            tooltipComponents.add(Component.literal("§7Item-Sorten: §e" + data.getTypeCount() + "§7 / §e64"));
            inhalt(data, tooltipComponents);
        } else {
            tooltipComponents.add(Component.literal("§7Kapazitaet: §e" + capacitySU + " SU"));
        }
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    /** Wie viele Sorten die Vorschau höchstens zeigt. */
    private static final int INHALT_ZEILEN = 5;

    /**
     * Inhaltsvorschau für die Karte: die häufigsten Sorten nach Menge, der Rest nur als Anzahl.
     */
    private static void inhalt(StorageCardData data, List<Component> lines) {
        if (data.isEmpty()) {
            lines.add(Component.literal("§8leer"));
            return;
        }
        ArrayList<Map.Entry<StorageKey, Long>> sortiert = new ArrayList<>(data.getContents().entrySet());
        // Largest amount first, so the preview shows the most plentiful types.
        sortiert.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        // Only the first INHALT_ZEILEN entries are listed.
        for (int i = 0; i < Math.min(INHALT_ZEILEN, sortiert.size()); i++) {
            Map.Entry<StorageKey, Long> eintrag = sortiert.get(i);
            // A single-item stack is built only to get its display name.
            String name = eintrag.getKey().toStack(1).getHoverName().getString();
            lines.add(Component.literal("§8- §7" + name + " §8x§7" + zahl(eintrag.getValue())));
        }
        // With 8 types, 5 lines are shown plus "... und 3 weitere Sorten". With 5 or fewer types
        // the result is not positive and no line is added.
        int rest = sortiert.size() - INHALT_ZEILEN;
        if (rest > 0) {
            lines.add(Component.literal("§8... und " + rest + " weitere Sorten"));
        }
    }

    /** Tausendertrennzeichen für Mengen. */
    private static String zahl(long wert) {
        // German grouping uses dots: 1234567 becomes "1.234.567".
        return String.format(Locale.GERMANY, "%,d", wert);
    }
}
