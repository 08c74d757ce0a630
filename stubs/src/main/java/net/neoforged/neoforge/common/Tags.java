// Stand-in for NeoForge's net.neoforged.neoforge.common.Tags (the real one cannot be had here): only what the mod calls.
package net.neoforged.neoforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/** The common "c" tags. */
public final class Tags {
    private Tags() {}

    public static final class Items {
        private Items() {}

        public static final TagKey<Item> ORES = ItemTags.create(ResourceLocation.fromNamespaceAndPath("c", "ores"));
        public static final TagKey<Item> RAW_MATERIALS = ItemTags.create(ResourceLocation.fromNamespaceAndPath("c", "raw_materials"));
    }
}
