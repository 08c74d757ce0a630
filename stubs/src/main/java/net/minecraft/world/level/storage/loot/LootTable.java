// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootTable (the real one cannot be had here): block loot tables read from the data files.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * A block's loot: pools of entries. Understood: item and alternatives entries; the conditions
 * block_state_property, survives_explosion and match_tool (no tool is known when a block is
 * destroyed, so it never matches); the functions set_count (constant or uniform), apply_bonus and
 * explosion_decay (without a tool or an explosion they change nothing).
 */
public final class LootTable {
    public static final LootTable EMPTY = new LootTable(new JsonObject());
    private static final Map<ResourceLocation, LootTable> BLOCK_TABLES = new HashMap<>();

    private final JsonObject json;

    private LootTable(JsonObject json) {
        this.json = json;
    }

    /** Takes the files of loot_table/blocks, keyed by block id. */
    public static void loadBlockTables(Map<ResourceLocation, JsonObject> files) {
        BLOCK_TABLES.clear();
        files.forEach((id, json) -> BLOCK_TABLES.put(id, new LootTable(json)));
    }

    public static LootTable forBlock(Block block) {
        return BLOCK_TABLES.getOrDefault(BuiltInRegistries.BLOCK.getKey(block), EMPTY);
    }

    public List<ItemStack> getRandomItems(BlockState state, RandomSource random) {
        List<ItemStack> out = new ArrayList<>();
        if (!json.has("pools")) return out;
        for (JsonElement p : json.getAsJsonArray("pools")) {
            JsonObject pool = p.getAsJsonObject();
            if (!conditions(pool, state)) continue;
            int rolls = pool.has("rolls") ? number(pool.get("rolls"), random) : 1;
            for (int i = 0; i < rolls; i++) {
                // The first entry that applies ends the roll; the game instead picks one at
                // random, by weight, among all entries whose conditions hold.
                for (JsonElement e : pool.getAsJsonArray("entries")) {
                    if (roll(e.getAsJsonObject(), state, random, out)) break;
                }
            }
        }
        return out;
    }

    /** Adds what the entry gives; true when the entry applied (the pool then stops). */
    private static boolean roll(JsonObject entry, BlockState state, RandomSource random, List<ItemStack> out) {
        if (!conditions(entry, state)) return false;
        String type = entry.get("type").getAsString();
        if (type.equals("minecraft:alternatives")) {
            for (JsonElement child : entry.getAsJsonArray("children")) {
                if (roll(child.getAsJsonObject(), state, random, out)) return true;
            }
            return false;
        }
        if (!type.equals("minecraft:item")) return false;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString())));
        if (entry.has("functions")) {
            for (JsonElement f : entry.getAsJsonArray("functions")) {
                JsonObject function = f.getAsJsonObject();
                if (function.get("function").getAsString().equals("minecraft:set_count")) {
                    // The add flag is ignored and the count is always replaced; the game adds to
                    // the current count when add is true.
                    stack.setCount(number(function.get("count"), random));
                }
            }
        }
        if (!stack.isEmpty()) out.add(stack);
        return true;
    }

    private static boolean conditions(JsonObject holder, BlockState state) {
        if (!holder.has("conditions")) return true;
        for (JsonElement c : holder.getAsJsonArray("conditions")) {
            JsonObject condition = c.getAsJsonObject();
            switch (condition.get("condition").getAsString()) {
                case "minecraft:survives_explosion" -> { }
                case "minecraft:block_state_property" -> {
                    if (!state.getBlock().equals(BuiltInRegistries.BLOCK.get(ResourceLocation.parse(condition.get("block").getAsString())))) return false;
                    for (Map.Entry<String, JsonElement> want : condition.getAsJsonObject("properties").entrySet()) {
                        Property<?> property = state.getBlock().getStateDefinition().getProperty(want.getKey());
                        // Only exact value names match; the game also accepts min and max ranges
                        // for a property.
                        if (property == null || !valueName(state, property).equals(want.getValue().getAsString())) return false;
                    }
                }
                default -> { return false; }
            }
        }
        return true;
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }

    private static int number(JsonElement value, RandomSource random) {
        if (value.isJsonPrimitive()) return value.getAsInt();
        JsonObject o = value.getAsJsonObject();
        if (o.has("value")) return o.get("value").getAsInt();
        // Other objects are read as uniform min and max; the game's binomial n and p are not read.
        int min = o.get("min").getAsInt(), max = o.get("max").getAsInt();
        return min + random.nextInt(max - min + 1);
    }
}
