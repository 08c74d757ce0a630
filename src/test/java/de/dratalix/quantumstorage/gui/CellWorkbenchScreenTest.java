/*
 * Drives the cell workbench the way a player would: it places the block, opens its screen, moves
 * items with slot clicks and presses buttons by label, then ticks once so the server applies the
 * change. Results are checked on the server by reading the partition stored on the card in the
 * bench, and on the client through the menu's count of set types. Cards are built with stone and
 * diamonds already inside so that taking over contents has something to copy. After each test the
 * screen is closed and the player's inventory cleared.
 */
package de.dratalix.quantumstorage.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dratalix.quantumstorage.Gui;
import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.api.storage.StorageCardData;
import de.dratalix.quantumstorage.api.storage.StorageKey;
import de.dratalix.quantumstorage.block.entity.CellWorkbenchBlockEntity;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModItems;
import de.dratalix.quantumstorage.item.StorageCardItem;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CellWorkbenchScreenTest {
    // Menu slots: 0 card, 1..9 the partition ghosts, 10.. player.
    private static final int CARD = 0;
    /**
     * First menu index of the player's inventory, passed to Gui.slotWith as the start of its
     * search.
     */
    private static final int PLAYER = 10;

    @AfterEach
    void closeScreen() {
        Gui.close();
        // Clearing the inventory keeps cards and planks from one test out of the item counts of
        // the next.
        TestServer.player().getInventory().clearContent();
    }

    private static StorageKey key(Item item) {
        return StorageKey.fromStack(new ItemStack(item));
    }

    /** A 1K card holding stone and diamonds. */
    private static ItemStack filledCard() {
        HolderLookup.Provider registries = TestServer.level().registryAccess();
        ItemStack card = new ItemStack(ModItems.CARD_1K.get());
        // The data is read from a new empty card, changed, and written back to the stack, so the
        // returned card carries 10 stone and 3 diamonds.
        StorageCardData data = StorageCardItem.readData(card, registries);
        data.insert(key(Items.STONE), 10);
        data.insert(key(Items.DIAMOND), 3);
        StorageCardItem.writeData(card, data, registries);
        return card;
    }

    private static Set<StorageKey> partition(CellWorkbenchBlockEntity bench) {
        // Reads the partition of whatever card the bench holds at that moment, using the level's
        // registries to decode it.
        return StorageCardItem.readData(bench.getCard(), TestServer.level().registryAccess()).getPartition();
    }

    private static CellWorkbenchScreen openWith(BlockPos pos, ItemStack... stacks) {
        TestServer.level().setBlock(pos, ModBlocks.CELL_WORKBENCH.get().defaultBlockState(), 3);
        CellWorkbenchScreen screen = assertInstanceOf(CellWorkbenchScreen.class, Gui.open(pos));
        // Items are added after the screen opens, and the tick lets the menu send them to the
        // client before the test clicks.
        for (ItemStack stack : stacks) TestServer.player().getInventory().add(stack);
        TestServer.tick(1);
        return screen;
    }

    /** Job 20: insert a card, take over its contents, add a type by ghost click, clear - all from the screen. */
    @Test
    void partitionCardThroughScreen() {
        BlockPos pos = TestServer.area();
        CellWorkbenchScreen screen = openWith(pos, filledCard(), new ItemStack(Items.OAK_PLANKS));
        CellWorkbenchBlockEntity bench = (CellWorkbenchBlockEntity) TestServer.level().getBlockEntity(pos);
        // Picks the card up from the player's inventory; the next click drops it into the card
        // slot.
        Gui.clickSlot(screen, Gui.slotWith(screen, PLAYER, ModItems.CARD_1K.get()), 0);
        Gui.clickSlot(screen, CARD, 0);
        TestServer.tick(1);
        assertTrue(screen.getMenu().hasCard());

        // AUS INHALT takes the card's stored types over as its partition, so stone and diamond
        // become the two set types.
        Gui.press(screen, "AUS INHALT");
        TestServer.tick(1);
        assertEquals(Set.of(key(Items.STONE), key(Items.DIAMOND)), partition(bench));
        assertEquals(2, screen.getMenu().festgelegteSorten(), "the client shows the taken-over types");

        // A plank on the cursor marks the ninth place and stays on the cursor.
        int plank = Gui.slotWith(screen, PLAYER, Items.OAK_PLANKS);
        // Pick up the plank, click ghost place 9, put the plank back: the ghost copies the item,
        // so the plank returns to the inventory untouched.
        Gui.clickSlot(screen, plank, 0);
        Gui.clickSlot(screen, 9, 0);
        Gui.clickSlot(screen, plank, 0);
        TestServer.tick(1);
        assertEquals(3, partition(bench).size());
        assertEquals(1, TestServer.player().getInventory().countItem(Items.OAK_PLANKS));

        Gui.press(screen, "LEEREN");
        TestServer.tick(1);
        assertTrue(partition(bench).isEmpty());
        assertEquals(0, screen.getMenu().festgelegteSorten());
    }

    /** Job 20: the places show the partition of the card that is in; an empty-hand click clears one place. */
    @Test
    void placesFollowTheInsertedCard() {
        BlockPos pos = TestServer.area();
        CellWorkbenchScreen screen = openWith(pos, filledCard(), new ItemStack(Items.OAK_PLANKS));
        CellWorkbenchBlockEntity bench = (CellWorkbenchBlockEntity) TestServer.level().getBlockEntity(pos);
        int cardSlot = Gui.slotWith(screen, PLAYER, ModItems.CARD_1K.get());
        Gui.clickSlot(screen, cardSlot, 0);
        Gui.clickSlot(screen, CARD, 0);
        Gui.press(screen, "AUS INHALT");
        TestServer.tick(1);
        // An empty-hand click on place 1 clears one of the two set types, leaving 1.
        Gui.clickSlot(screen, 1, 0);
        TestServer.tick(1);
        assertEquals(1, partition(bench).size(), "empty hand clears the first place");

        // Take the card out: the places empty; put it back: they show its partition again.
        Gui.clickSlot(screen, CARD, 0);
        // The card goes back into the player slot it came from, which is empty since the card left
        // it.
        Gui.clickSlot(screen, cardSlot, 0);
        TestServer.tick(1);
        // With no card in the bench the client shows no set types.
        assertEquals(0, screen.getMenu().festgelegteSorten());
        Gui.clickSlot(screen, cardSlot, 0);
        Gui.clickSlot(screen, CARD, 0);
        TestServer.tick(1);
        assertEquals(1, screen.getMenu().festgelegteSorten());
        // The cleared place stayed cleared on the card itself, so reinserting it shows one type
        // again.
        assertEquals(1, partition(bench).size());
    }
}
