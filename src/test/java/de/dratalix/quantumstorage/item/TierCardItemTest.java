/*
 * Tests the tier card items by right-clicking blocks on a test server and reading the block state,
 * the block entity and the last chat line. One test checks an in-place upgrade that keeps contents
 * and energy and uses up one card. Another checks refusals that leave the card untouched. A third
 * walks every tier-1 block of the mod to confirm that a tier II card lifts it, then checks that an
 * upgraded bus keeps its facing and filter.
 */
package de.dratalix.quantumstorage.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.block.BusBlock;
import de.dratalix.quantumstorage.block.entity.BusBlockEntity;
import de.dratalix.quantumstorage.block.entity.SmelterBlockEntity;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class TierCardItemTest {

    /** The player right-clicks the top of the block with the stack; returns the last chat line. */
    private static String use(BlockPos pos, ItemStack stack) {
        // The chat list is fetched before the click and read after it, so the last entry is the
        // reply to this click. An empty chat gives an empty result.
        List<Component> chat = TestServer.client().chat();
        TestServer.useOn(TestServer.player(), pos, Direction.UP, stack);
        return chat.isEmpty() ? "" : chat.get(chat.size() - 1).getString();
    }

    private static int dropsNear(ServerLevel level, BlockPos pos) {
        // Counts item entities, not items, in a box reaching three blocks around pos, so each
        // spilled stack counts as one.
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(3)).size();
    }

    /** Job 30: a tier card II turns a T1 smelter into a T2 one in place, keeping input, output and energy, and is used up. */
    @Test
    void upgradesSmelterInPlaceWithContents() {
        ServerLevel level = TestServer.level();
        BlockPos pos = TestServer.area();
        level.setBlock(pos, ModBlocks.QUANTUM_SMELTER_T1.get().defaultBlockState(), 3);
        SmelterBlockEntity before = (SmelterBlockEntity) level.getBlockEntity(pos);
        before.getContainer().setItem(0, new ItemStack(Items.RAW_IRON, 23));
        before.getContainer().setItem(1, new ItemStack(Items.IRON_INGOT, 7));
        // The energy is set directly so the test can check that the upgrade carries it over.
        before.getEnergyStorage().setStored(1_234);

        // Two cards let the test see exactly one consumed: the count goes from 2 to 1.
        ItemStack cards = new ItemStack(ModItems.TIER_CARD_2.get(), 2);
        use(pos, cards);

        assertTrue(level.getBlockState(pos).is(ModBlocks.QUANTUM_SMELTER_T2.get()));
        // The entity is read from the level again, because the checks must see what the upgraded
        // block holds, not the old reference.
        SmelterBlockEntity after = (SmelterBlockEntity) level.getBlockEntity(pos);
        assertEquals(2, after.getTier());
        assertEquals(23, after.getContainer().getItem(0).getCount());
        assertEquals(7, after.getContainer().getItem(1).getCount());
        assertEquals(1_234, after.getEnergyStorage().getEnergyStored());
        assertEquals(1, cards.getCount(), "one card used");
        // Anything ejected during the swap would appear as item entities around the same position.
        assertEquals(0, dropsNear(level, pos), "nothing spilled during the swap");
    }

    /** Job 30: only one step at a time, never on a block already at that tier or without tiers; a refused card is kept. */
    @Test
    void refusalsKeepTheCard() {
        ServerLevel level = TestServer.level();
        BlockPos pos = TestServer.area();
        level.setBlock(pos, ModBlocks.QUANTUM_PRESS_T2.get().defaultBlockState(), 3);
        BlockPos stone = pos.east(2);
        level.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);

        // Each row holds a target, a card and a text the refusal must contain. The rows are a T2
        // press with a tier II card, a T2 press with a tier IV card, and plain stone with a tier
        // III card.
        Object[][] refused = {
                {pos, ModItems.TIER_CARD_2.get(), "schon auf Stufe 2"},
                {pos, ModItems.TIER_CARD_4.get(), "Hebt nur von T3 auf T4"},
                {stone, ModItems.TIER_CARD_3.get(), "keine Stufen"}};
        for (Object[] r : refused) {
            // A fresh stack of two per row lets the test show that a refusal leaves the count at
            // 2.
            ItemStack card = new ItemStack((Item) r[1], 2);
            String said = use((BlockPos) r[0], card);
            assertTrue(said.contains((String) r[2]), said);
            assertEquals(2, card.getCount(), "refused card is kept");
        }
        // After all refusals, neither block may have changed.
        assertTrue(level.getBlockState(pos).is(ModBlocks.QUANTUM_PRESS_T2.get()));
        assertTrue(level.getBlockState(stone).is(Blocks.STONE));
    }

    /** Job 30: as the handbook says, a plain right-click lifts every tiered block (terminals, all buses and planes too); a bus keeps its facing and filter. */
    @Test
    void everyTieredBlockTakesTheCardByRightClick() {
        ServerLevel level = TestServer.level();
        BlockPos base = TestServer.area();
        List<String> notLifted = new ArrayList<>();
        int families = 0;
        // Walks the whole block registry and keeps only the mod's ids ending in _t1. Each one is
        // taken as the first tier of a family whose next tier has the same path with _t2.
        for (Block t1 : BuiltInRegistries.BLOCK) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(t1);
            if (!id.getNamespace().equals("tq_storage") || !id.getPath().endsWith("_t1")) continue;
            // Lays the families out in rows of seven, three blocks apart. For example, index 9
            // gives 9 % 7 = 2 and 9 / 7 = 1, so offset (6, 0, 3).
            BlockPos pos = base.offset((families % 7) * 3, 0, (families / 7) * 3);
            families++;
            level.setBlock(pos, t1.defaultBlockState(), 3);
            use(pos, new ItemStack(ModItems.TIER_CARD_2.get()));
            // Closes any menu the click opened, so it does not stay open into the next use.
            TestServer.player().closeContainer();
            String now = BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock()).getPath();
            // A block counts as lifted only if its id now equals the old path with _t1 replaced by
            // _t2.
            if (!now.equals(id.getPath().replace("_t1", "_t2"))) notLifted.add(id.getPath());
        }
        // Exactly 21 tier-1 families must exist, so adding or removing one changes this count.
        assertEquals(21, families);
        assertEquals(List.of(), notLifted);

        // The bus sits 30 blocks south, clear of the family grid, whose three rows end at z offset
        // 6.
        BlockPos busPos = base.south(30);
        level.setBlock(busPos, ModBlocks.EXPORT_BUS_T2.get().defaultBlockState().setValue(BusBlock.FACING, Direction.WEST), 3);
        ((BusBlockEntity) level.getBlockEntity(busPos)).setFilter(new ItemStack(Items.COBBLESTONE));
        // The bus starts at T2, so a tier III card is the one step it accepts.
        use(busPos, new ItemStack(ModItems.TIER_CARD_3.get()));
        assertTrue(level.getBlockState(busPos).is(ModBlocks.EXPORT_BUS_T3.get()));
        assertEquals(Direction.WEST, level.getBlockState(busPos).getValue(BusBlock.FACING));
        assertTrue(((BusBlockEntity) level.getBlockEntity(busPos)).getFilter().is(Items.COBBLESTONE));
    }
}
