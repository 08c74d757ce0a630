/*
 * Checks the ore processing chain in two ways. First, raw titanit is pressed to dust and the dust
 * is smelted, on real machines. Then the recipe manager is asked, sort by sort, whether each dust
 * smelts and blasts to one ingot and whether the raw material itself smelts. cook looks up and
 * assembles a single-input recipe and gives an empty stack when none matches.
 */
package de.dratalix.quantumstorage.block.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.api.OreToDust;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;

class MaterialChainTest {

    /**
     * Takes the first recipe of the type that matches the one input and assembles its result. No
     * match gives ItemStack.EMPTY, which fails every "is" check below.
     */
    private static <T extends Recipe<SingleRecipeInput>> ItemStack cook(ServerLevel level, RecipeType<T> type, Item input) {
        SingleRecipeInput in = new SingleRecipeInput(new ItemStack(input));
        return level.getRecipeManager().getRecipeFor(type, in, level)
                .map(h -> h.value().assemble(in, level.registryAccess())).orElse(ItemStack.EMPTY);
    }

    /** Job 33: raw titanit goes through the press (3 dust) and the dust through the smelter: one titanit ingot per dust. */
    @Test
    void rawTitanitThroughPressAndSmelterGivesThreeIngots() {
        ServerLevel level = TestServer.level();
        BlockPos press = TestServer.area();
        BlockPos smelter = press.east(2);
        level.setBlock(press, ModBlocks.QUANTUM_PRESS_T1.get().defaultBlockState(), 3);
        level.setBlock(smelter, ModBlocks.QUANTUM_SMELTER_T5.get().defaultBlockState(), 3);
        // Both machines are charged through SmelterBlockEntityTest before any work starts.
        SmelterBlockEntityTest.charge(level, press);
        SmelterBlockEntityTest.charge(level, smelter);

        // The top face feeds the input slot; the bottom face gives the output.
        level.getCapability(Capabilities.ItemHandler.BLOCK, press, Direction.UP).insertItem(0, new ItemStack(ModItems.RAW_TITANIT.get()), false);
        // 100 ticks give the press time to turn the one raw titanit into dust.
        TestServer.tick(100);
        ItemStack dust = level.getCapability(Capabilities.ItemHandler.BLOCK, press, Direction.DOWN).extractItem(0, 64, false);
        assertTrue(dust.is(ModItems.TITANIT_DUST.get()));
        // One raw titanit gives three dust.
        assertEquals(3, dust.getCount());

        IItemHandler in = level.getCapability(Capabilities.ItemHandler.BLOCK, smelter, Direction.UP);
        assertTrue(in.insertItem(0, dust, false).isEmpty(), "dust is smeltable");
        // Six ticks per dust for three dust.
        TestServer.tick(3 * 6);
        // The stack is only looked at, not taken out.
        ItemStack ingots = level.getCapability(Capabilities.ItemHandler.BLOCK, smelter, Direction.DOWN).getStackInSlot(0);
        assertTrue(ingots.is(ModItems.TITANIT_INGOT.get()));
        assertEquals(3, ingots.getCount(), "dust is not doubled");
    }

    /** Job 33: per the handbook, every press dust smelts and blasts to one ingot, and the mod's raw materials smelt to the same ingot. */
    @Test
    void recipesFollowTheHandbook() {
        ServerLevel level = TestServer.level();
        Object[][] chain = {
                // raw material or ore, its ingot, whether the raw material itself has a furnace recipe here
                {Items.RAW_IRON, Items.IRON_INGOT, true},
                {Items.RAW_GOLD, Items.GOLD_INGOT, true},
                {Items.RAW_COPPER, Items.COPPER_INGOT, true},
                {ModItems.RAW_TITANIT.get(), ModItems.TITANIT_INGOT.get(), true},
                {ModItems.RAW_VOLTIT.get(), ModItems.VOLTIT_INGOT.get(), true},
                {ModItems.QUANTIT_CRYSTAL.get(), ModItems.PURE_QUANTIT.get(), true},
                {ModItems.SILIKA_ORE.get(), ModItems.SILICON.get(), false}};
        for (Object[] c : chain) {
            Item raw = (Item) c[0];
            Item ingot = (Item) c[1];
            // dustFor maps the raw material to its press dust, and only the item is kept.
            Item dust = OreToDust.dustFor(new ItemStack(raw)).getItem();
            ItemStack smelted = cook(level, RecipeType.SMELTING, dust);
            assertTrue(smelted.is(ingot) && smelted.getCount() == 1, raw + " dust " + dust + " smelts to " + smelted);
            // Silika ore's dust is checked only in the furnace.
            if (raw != ModItems.SILIKA_ORE.get()) {
                assertTrue(cook(level, RecipeType.BLASTING, dust).is(ingot), dust + " in the blast furnace");
            }
            // Raw materials flagged true must smelt straight to the same ingot as their dust.
            if ((Boolean) c[2]) assertTrue(cook(level, RecipeType.SMELTING, raw).is(ingot), raw + " in the furnace");
        }
    }
}
