// Stand-in for Minecraft's net.minecraft.world.item.Items (the real one cannot be had here): the vanilla items the mod names.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

public final class Items {
    private Items() {}

    /** Furnace burn times in ticks (what NeoForge reads from its fuel data). */
    static final Map<Item, Integer> FUEL = new HashMap<>();

    public static final Item AIR = block(Blocks.AIR);
    public static final Item STONE = block(Blocks.STONE);
    public static final Item STONE_BRICKS = block(Blocks.STONE_BRICKS);
    public static final Item COBBLESTONE = block(Blocks.COBBLESTONE);
    public static final Item DIRT = block(Blocks.DIRT);
    public static final Item SAND = block(Blocks.SAND);
    public static final Item GLASS = block(Blocks.GLASS);
    public static final Item OAK_LOG = fuel(block(Blocks.OAK_LOG), 300);
    public static final Item OAK_PLANKS = fuel(block(Blocks.OAK_PLANKS), 300);
    public static final Item IRON_ORE = block(Blocks.IRON_ORE);
    public static final Item DEEPSLATE_IRON_ORE = block(Blocks.DEEPSLATE_IRON_ORE);
    public static final Item CHEST = fuel(block(Blocks.CHEST), 300);
    public static final Item FURNACE = block(Blocks.FURNACE);
    public static final Item CAULDRON = block(Blocks.CAULDRON);
    public static final Item STICK = fuel(item("stick", new Item(new Item.Properties())), 100);
    public static final Item COAL = fuel(item("coal", new Item(new Item.Properties())), 1600);
    public static final Item DIAMOND = item("diamond", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = item("iron_ingot", new Item(new Item.Properties()));
    public static final Item GOLD_INGOT = item("gold_ingot", new Item(new Item.Properties()));
    public static final Item COPPER_INGOT = item("copper_ingot", new Item(new Item.Properties()));
    /**
     * Beef and cooked beef are plain items here with no food properties, so they cannot be eaten,
     * unlike Minecraft, where both are food.
     */
    public static final Item BEEF = item("beef", new Item(new Item.Properties()));
    public static final Item COOKED_BEEF = item("cooked_beef", new Item(new Item.Properties()));
    public static final Item RAW_IRON = item("raw_iron", new Item(new Item.Properties()));
    public static final Item RAW_GOLD = item("raw_gold", new Item(new Item.Properties()));
    public static final Item RAW_COPPER = item("raw_copper", new Item(new Item.Properties()));
    /**
     * A plain item with durability here, not a pickaxe as in Minecraft, so it has no mining tier
     * or mining speed.
     */
    public static final Item DIAMOND_PICKAXE = item("diamond_pickaxe", new Item(new Item.Properties().durability(1561)));
    public static final Item BUCKET = item("bucket", new BucketItem(Fluids.EMPTY, new Item.Properties().stacksTo(16)));
    public static final Item WATER_BUCKET = item("water_bucket", new BucketItem(Fluids.WATER, new Item.Properties().craftRemainder(BUCKET).stacksTo(1)));
    public static final Item LAVA_BUCKET = fuel(item("lava_bucket", new BucketItem(Fluids.LAVA, new Item.Properties().craftRemainder(BUCKET).stacksTo(1))), 20000);

    private static Item block(Block block) {
        return item(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties()));
    }

    private static Item item(String id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, id, item);
    }

    private static Item fuel(Item item, int ticks) {
        FUEL.put(item, ticks);
        return item;
    }
}
