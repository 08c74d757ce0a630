/*
 * Checks ore world generation and ore drops. countOres scans every block of a square of chunks
 * between y -64 and 140 and tallies the mod's ores by kind, with deepslate variants counted under
 * their ore. The first test scans chunks far from the test area and requires every kind and more
 * silika than quantit. The second places each ore, breaks it with drops, and checks the item
 * entities that land nearby.
 */
package de.dratalix.quantumstorage.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModItems;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class OreCountPlacementTest {

    /** Ore blocks by kind (deepslate variants count with their ore) in a square of fresh chunks. */
    private static Map<String, Integer> countOres(ServerLevel level, int firstChunk, int size) {
        // Keyed by Block, so each scanned state is looked up through getBlock().
        Map<Block, String> kinds = Map.of(
                ModBlocks.SILIKA_ORE.get(), "silika",
                ModBlocks.TITANIT_ORE.get(), "titanit", ModBlocks.DEEPSLATE_TITANIT_ORE.get(), "titanit",
                ModBlocks.VOLTIT_ORE.get(), "voltit", ModBlocks.DEEPSLATE_VOLTIT_ORE.get(), "voltit",
                ModBlocks.QUANTIT_ORE.get(), "quantit", ModBlocks.DEEPSLATE_QUANTIT_ORE.get(), "quantit");
        // A mutable copy is needed for merge, and the zero starts make a missing ore show as 0
        // instead of null.
        Map<String, Integer> counts = new HashMap<>(Map.of("silika", 0, "titanit", 0, "voltit", 0, "quantit", 0));
        // The same start serves both x and z, so size 4 scans 4 × 4 = 16 chunks.
        for (int cx = firstChunk; cx < firstChunk + size; cx++) {
            for (int cz = firstChunk; cz < firstChunk + size; cz++) {
                // getChunk loads the chunk, generating it if needed, before it is scanned.
                LevelChunk chunk = level.getChunk(cx, cz);
                // From -64 to 140 inclusive: 205 layers of 256 blocks per chunk.
                for (int y = -64; y <= 140; y++) {
                    for (int x = 0; x < 16; x++) {
                        for (int z = 0; z < 16; z++) {
                            // World coordinates: chunk index × 16 plus the offset inside the
                            // chunk.
                            String kind = kinds.get(chunk.getBlockState(new BlockPos(cx * 16 + x, y, cz * 16 + z)).getBlock());
                            if (kind != null) counts.merge(kind, 1, Integer::sum);
                        }
                    }
                }
            }
        }
        return counts;
    }

    /** Job 32: freshly generated chunks far away hold all four of the mod's ores. */
    @Test
    void freshChunksHoldTheFourOres() {
        // Chunk 20 000 starts at block 320 000.
        Map<String, Integer> counts = countOres(TestServer.level(), 20_000, 4);
        for (String ore : new String[] {"silika", "titanit", "voltit", "quantit"}) {
            assertTrue(counts.get(ore) > 0, ore + " missing: " + counts);
        }
        // More attempts per chunk in the config mean more ore: silika (12) beats quantit (2).
        assertTrue(counts.get("silika") > counts.get("quantit"), counts.toString());
    }

    /** Job 32: broken ores drop their materials by their loot tables: silika 2-3 dust, titanit and voltit raw ore, quantit a crystal. */
    @Test
    void brokenOresDropTheirMaterials() {
        ServerLevel level = TestServer.level();
        BlockPos base = TestServer.area();
        Object[][] cases = {
                {ModBlocks.SILIKA_ORE.get(), ModItems.SILIKA_DUST.get()},
                {ModBlocks.TITANIT_ORE.get(), ModItems.RAW_TITANIT.get()},
                {ModBlocks.DEEPSLATE_VOLTIT_ORE.get(), ModItems.RAW_VOLTIT.get()},
                {ModBlocks.QUANTIT_ORE.get(), ModItems.QUANTIT_CRYSTAL.get()}};
        for (int i = 0; i < cases.length; i++) {
            // 8 blocks apart: each search box is the block inflated by 2, which spans 5 blocks, so
            // the boxes never overlap.
            BlockPos pos = base.east(i * 8);
            level.setBlock(pos, ((Block) cases[i][0]).defaultBlockState(), 3);
            // true makes the block drop its loot as item entities.
            level.destroyBlock(pos, true);
            int got = 0;
            int stacks = 0;
            for (ItemEntity e : level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2))) {
                assertTrue(e.getItem().is((Item) cases[i][1]), cases[i][0] + " dropped " + e.getItem());
                got += e.getItem().getCount();
                stacks++;
            }
            // Exactly one stack means the ore block itself did not drop.
            assertEquals(1, stacks, cases[i][0] + " drops no ore block and nothing else");
            // The first case is silika, whose count varies between 2 and 3; the others drop
            // exactly one item.
            if (i == 0) assertTrue(got >= 2 && got <= 3, "silika dust " + got);
            else assertEquals(1, got);
        }
    }
}
