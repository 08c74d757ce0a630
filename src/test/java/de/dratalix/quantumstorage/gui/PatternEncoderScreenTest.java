/*
 * Drives the pattern encoder screen like a player: blank patterns and ingredients are moved with
 * slot clicks, grid places are set as ghosts from the cursor, and the type and write buttons are
 * pressed by label. After one tick the test reads the encoder's grid, blank and output containers
 * on the server and the menu's slots and last message on the client. Encoded patterns are decoded
 * with PatternItem to check their type, inputs and result. Each test starts from openWithMaterials
 * and ends with the screen closed and the inventory cleared.
 */
package de.dratalix.quantumstorage.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dratalix.quantumstorage.Gui;
import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.api.crafting.PatternData;
import de.dratalix.quantumstorage.api.crafting.PatternType;
import de.dratalix.quantumstorage.block.entity.PatternEncoderBlockEntity;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModItems;
import de.dratalix.quantumstorage.item.PatternItem;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PatternEncoderScreenTest {
    // Menu slots: 0..8 ingredient grid, 9 result, 10 blank pattern, 11 encoded pattern, 12.. player.
    private static final int BLANK = 10;
    /**
     * Slot that receives the written pattern; the blank slot before it feeds the write.
     */
    private static final int OUTPUT = 11;
    /**
     * First menu index of the player's inventory; PLAYER + 35 is its last slot, which holds
     * inventory index 8 as the hotbar check below shows.
     */
    private static final int PLAYER = 12;

    @AfterEach
    void closeScreen() {
        Gui.close();
        TestServer.player().getInventory().clearContent();
    }

    /** Opens the encoder with a blank pattern and a plank in the player's inventory. */
    private static PatternEncoderScreen openWithMaterials(BlockPos pos) {
        TestServer.level().setBlock(pos, ModBlocks.PATTERN_ENCODER.get().defaultBlockState(), 3);
        PatternEncoderScreen screen = assertInstanceOf(PatternEncoderScreen.class, Gui.open(pos));
        ServerPlayer player = TestServer.player();
        player.getInventory().add(new ItemStack(ModItems.PATTERN.get()));
        player.getInventory().add(new ItemStack(Items.OAK_PLANKS));
        // The tick sends the added items to the client menu before any click searches for them.
        TestServer.tick(1);
        return screen;
    }

    /** Job 27: set the grid (middle and bottom row), write, take the encoded stick pattern out. */
    @Test
    void encodesCraftingPatternThroughScreen() {
        BlockPos pos = TestServer.area();
        PatternEncoderScreen screen = openWithMaterials(pos);
        // The blank goes into its slot.
        Gui.clickSlot(screen, Gui.slotWith(screen, PLAYER, ModItems.PATTERN.get()), 0);
        Gui.clickSlot(screen, BLANK, 0);
        // With the plank on the cursor, mark grid slots 3 and 6 (left column, middle and bottom row).
        int plank = Gui.slotWith(screen, PLAYER, Items.OAK_PLANKS);
        Gui.clickSlot(screen, plank, 0);
        // With the plank on the cursor, each grid click sets a ghost copy; slots 3 and 6 form a
        // vertical pair, the stick shape.
        Gui.clickSlot(screen, 3, 0);
        Gui.clickSlot(screen, 6, 0);
        Gui.clickSlot(screen, plank, 0);
        TestServer.tick(1);
        // Result slot 9 previews the recipe output once the grid is set and synced.
        assertTrue(screen.getMenu().slots.get(9).getItem().is(Items.STICK), "result shown: " + screen.getMenu().slots.get(9).getItem());

        Gui.press(screen, "SCHREIBEN");
        TestServer.tick(1);
        Gui.clickSlot(screen, OUTPUT, 0);
        // The encoded pattern is dropped into the last player slot, which is inventory index 8
        // read below.
        Gui.clickSlot(screen, PLAYER + 35, 0);
        TestServer.tick(1);

        ServerPlayer player = TestServer.player();
        ItemStack encoded = player.getInventory().getItem(8);
        PatternData data = PatternItem.dataOf(encoded);
        assertTrue(PatternItem.isEncoded(encoded), "encoded pattern in the hotbar: " + encoded);
        // The stored result is the recipe's full output of 4 sticks.
        assertEquals(4, data.result().getCount());
        assertTrue(data.result().is(Items.STICK));
        assertEquals(1, player.getInventory().countItem(ModItems.PATTERN.get()), "the blank was used up");
        assertEquals(1, player.getInventory().countItem(Items.OAK_PLANKS), "ghost marks take no planks");
        PatternEncoderBlockEntity encoder = (PatternEncoderBlockEntity) TestServer.level().getBlockEntity(pos);
        // Both encoder containers end empty: the blank was consumed by the write and the output
        // was taken out.
        assertTrue(encoder.getBlanks().getItem(0).isEmpty() && encoder.getOutput().getItem(0).isEmpty());
    }

    /** Job 27: every one of the nine grid slots takes a ghost item; a click with an empty hand clears one. */
    @Test
    void everyGridSlotIsSettable() {
        BlockPos pos = TestServer.area();
        PatternEncoderScreen screen = openWithMaterials(pos);
        int plank = Gui.slotWith(screen, PLAYER, Items.OAK_PLANKS);
        Gui.clickSlot(screen, plank, 0);
        // The plank stays on the cursor across all nine clicks, so every grid place gets a ghost
        // copy.
        for (int slot = 0; slot < 9; slot++) Gui.clickSlot(screen, slot, 0);
        Gui.clickSlot(screen, plank, 0);
        TestServer.tick(1);
        PatternEncoderBlockEntity encoder = (PatternEncoderBlockEntity) TestServer.level().getBlockEntity(pos);
        for (int slot = 0; slot < 9; slot++) {
            assertTrue(encoder.getGrid().getItem(slot).is(Items.OAK_PLANKS), "grid slot " + slot);
            assertTrue(screen.getMenu().slots.get(slot).getItem().is(Items.OAK_PLANKS), "client grid slot " + slot);
        }
        // The plank was put back at the previous click, so this empty-hand click clears grid place
        // 8 only.
        Gui.clickSlot(screen, 8, 0);
        TestServer.tick(1);
        assertTrue(encoder.getGrid().getItem(8).isEmpty());
        assertEquals(1, TestServer.player().getInventory().countItem(Items.OAK_PLANKS));
    }

    /** Job 27: writing without a recipe or without a blank fails with a message shown on the screen. */
    @Test
    void writeErrorsReachTheScreen() {
        BlockPos pos = TestServer.area();
        PatternEncoderScreen screen = openWithMaterials(pos);
        // The grid is empty, so writing fails on the missing recipe before the missing blank is
        // checked.
        Gui.press(screen, "SCHREIBEN");
        TestServer.tick(1);
        assertEquals("Kein Rezept fuer diese Zutaten", screen.getMenu().lastMessage());

        int plank = Gui.slotWith(screen, PLAYER, Items.OAK_PLANKS);
        Gui.clickSlot(screen, plank, 0);
        Gui.clickSlot(screen, 0, 0);
        // Places 0 and 3 form a stick recipe, so the next failure can only be the blank, which
        // never left the player's inventory.
        Gui.clickSlot(screen, 3, 0);
        Gui.clickSlot(screen, plank, 0);
        Gui.press(screen, "SCHREIBEN");
        TestServer.tick(1);
        assertEquals("Kein leeres Muster eingelegt", screen.getMenu().lastMessage());
        PatternEncoderBlockEntity encoder = (PatternEncoderBlockEntity) TestServer.level().getBlockEntity(pos);
        // A failed write leaves the output slot empty.
        assertTrue(encoder.getOutput().getItem(0).isEmpty());
    }

    /** Job 27: the type button switches to furnace patterns, which use only the first grid slot. */
    @Test
    void typeButtonLeavesOneSlotForMachines() {
        BlockPos pos = TestServer.area();
        PatternEncoderScreen screen = openWithMaterials(pos);
        int plank = Gui.slotWith(screen, PLAYER, Items.OAK_PLANKS);
        Gui.clickSlot(screen, plank, 0);
        Gui.clickSlot(screen, 0, 0);
        Gui.clickSlot(screen, 4, 0);
        Gui.clickSlot(screen, plank, 0);
        // One press switches from the crafting type to the furnace type.
        Gui.press(screen, "ART: Werkbank");
        TestServer.tick(1);
        assertEquals("ART: Ofen", Gui.widget(screen, "ART").getMessage().getString());
        PatternEncoderBlockEntity encoder = (PatternEncoderBlockEntity) TestServer.level().getBlockEntity(pos);
        assertTrue(encoder.getGrid().getItem(0).is(Items.OAK_PLANKS));
        // The switch keeps grid place 0 and clears every other place, such as place 4.
        assertTrue(encoder.getGrid().getItem(4).isEmpty(), "the other slots are cleared");
        assertTrue(screen.getMenu().slots.get(0).isActive());
        // Hidden places report inactive on the client menu.
        assertTrue(!screen.getMenu().slots.get(4).isActive(), "hidden on the client");
    }

    /** Job 27: three and four presses of the type button give smoker and stonecutter patterns from their recipes. */
    @Test
    void encodesSmokerAndStonecutterPatterns() {
        BlockPos pos = TestServer.area();
        PatternEncoderScreen screen = openWithMaterials(pos);
        for (Item item : new Item[]{ModItems.PATTERN.get(), Items.BEEF, Items.STONE}) TestServer.player().getInventory().add(new ItemStack(item));
        TestServer.tick(1);
        Gui.clickSlot(screen, Gui.slotWith(screen, PLAYER, ModItems.PATTERN.get()), 0);
        Gui.clickSlot(screen, BLANK, 0);
        PatternEncoderBlockEntity encoder = (PatternEncoderBlockEntity) TestServer.level().getBlockEntity(pos);
        // Each row gives the number of type presses, the input item, the expected pattern type and
        // the expected result; presses add up, so the second row's one press is the fourth in
        // total.
        Object[][] cases = {{3, Items.BEEF, PatternType.RAEUCHEROFEN, Items.COOKED_BEEF}, {1, Items.STONE, PatternType.STEINSAEGE, Items.STONE_BRICKS}};
        for (int n = 0; n < cases.length; n++) {
            Object[] c = cases[n];
            for (int i = 0; i < (int) c[0]; i++) Gui.press(screen, "ART");
            int input = Gui.slotWith(screen, PLAYER, (Item) c[1]);
            Gui.clickSlot(screen, input, 0);
            Gui.clickSlot(screen, 0, 0);
            // The input is set as a ghost in grid place 0 and put back on its player slot before
            // writing.
            Gui.clickSlot(screen, input, 0);
            Gui.press(screen, "SCHREIBEN");
            TestServer.tick(1);
            assertEquals("ART: " + ((PatternType) c[2]).label(), Gui.widget(screen, "ART").getMessage().getString());
            // The output is read while it is still in the encoder, before it is moved out.
            PatternData data = PatternItem.dataOf(encoder.getOutput().getItem(0));
            assertEquals(c[2], data.type());
            assertTrue(data.result().is((Item) c[3]), "written: " + data.result());
            assertTrue(data.inputs().get(0).is((Item) c[1]));
            Gui.clickSlot(screen, OUTPUT, 0);
            // PLAYER + 35 - n puts the first pattern in the last player slot and the second one
            // slot before it, so the two never land on the same slot.
            Gui.clickSlot(screen, PLAYER + 35 - n, 0);
        }
    }
}
