/*
 * Drives a cell workbench through its server-side menu the same way a player's clicks would: a
 * written 4k card is shift-clicked from the player's inventory into the card slot, and ghost
 * clicks, "take over" and "clear" then rewrite the card's partition. After each step the card's
 * data is read back from the block entity, so the test checks what gets stored on the item and not
 * only the menu state. Taking the card out and putting it back shows that the grid is rebuilt from
 * the card.
 */
package de.dratalix.quantumstorage.block.entity;

import static de.dratalix.quantumstorage.block.entity.BusJobsTest.key;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.api.storage.StorageCardData;
import de.dratalix.quantumstorage.gui.CellWorkbenchMenu;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModItems;
import de.dratalix.quantumstorage.item.StorageCardItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Cell workbench: partition a card, take over its contents, clear, through the block's menu on the server. */
class CellWorkbenchTest {
    private static final ServerLevel LEVEL = TestServer.level();
    /**
     * In the menu, slot 0 holds the card, the ghost grid starts at 1, and player inventory slot 9
     * is menu slot 10.
     */
    private static final int CARD = 0, FIRST_GHOST = 1, PLAYER_SLOT_9 = 10; // menu slot numbers

    private static StorageCardData data(ItemStack card) {
        // Reads with the level's registry access, matching how writeData stored the data below.
        return StorageCardItem.readData(card, LEVEL.registryAccess());
    }

    /** Job 20: ghost click partitions the card, "take over" lists its sorts, "clear" frees it; a partitioned card shows its partition again. */
    @Test
    void partitionTakeOverAndClearThroughTheMenu() {
        BlockPos pos = TestServer.area();
        LEVEL.setBlock(pos, ModBlocks.CELL_WORKBENCH.get().defaultBlockState(), 3);
        CellWorkbenchBlockEntity bench = (CellWorkbenchBlockEntity) LEVEL.getBlockEntity(pos);
        ServerPlayer player = TestServer.player();
        player.getInventory().clearContent();
        ItemStack card = new ItemStack(ModItems.CARD_4K.get());
        // The content is sized to the card's capacity and holds 10 sand and 10 dirt, so 20 SU are
        // in use.
        StorageCardData content = new StorageCardData(StorageCardItem.capacityOf(card));
        content.insert(key(Items.SAND), 10);
        content.insert(key(Items.DIRT), 10);
        StorageCardItem.writeData(card, content, LEVEL.registryAccess());
        player.getInventory().setItem(9, card);

        TestServer.useOn(player, pos, Direction.UP, ItemStack.EMPTY);
        CellWorkbenchMenu menu = assertInstanceOf(CellWorkbenchMenu.class, player.containerMenu);
        // A shift-click on player slot 9 moves the card into the workbench's card slot.
        menu.quickMoveStack(player, PLAYER_SLOT_9);
        assertTrue(menu.hasCard());

        menu.setCarried(new ItemStack(Items.COBBLESTONE, 17));
        // A ghost click only records the carried sort in the partition; it takes nothing from the
        // hand.
        menu.clicked(FIRST_GHOST, 0, ClickType.PICKUP, player);
        assertEquals(17, menu.getCarried().getCount(), "the carried stack stays in hand");
        StorageCardData partitioned = data(bench.getCard());
        assertTrue(partitioned.allows(key(Items.COBBLESTONE)));
        // The partition lists only cobblestone now, so sand is refused even though the card stores
        // it.
        assertFalse(partitioned.allows(key(Items.SAND)));
        menu.setCarried(ItemStack.EMPTY);

        // "Take over" replaces the partition with the sorts stored on the card, sand and dirt, and
        // drops cobblestone.
        menu.uebernehmeInhalt();
        assertEquals(2, menu.festgelegteSorten());
        assertTrue(data(bench.getCard()).allows(key(Items.SAND)));
        assertFalse(data(bench.getCard()).allows(key(Items.COBBLESTONE)));

        // Card out and back in: the grid is read from the card's own partition.
        menu.quickMoveStack(player, CARD);
        assertEquals(0, bench.festgelegteSorten());
        // The last menu slot is the last hotbar slot, where the card landed.
        menu.quickMoveStack(player, menu.slots.size() - 1); // the card went to the last hotbar slot
        assertEquals(2, bench.festgelegteSorten());

        menu.leeren();
        assertFalse(data(bench.getCard()).isPartitioned());
        // 10 sand plus 10 dirt still make 20 SU after the partition is gone.
        assertEquals(20, data(bench.getCard()).getUsedSU(), "clearing keeps the card's contents");
        player.closeContainer();
    }
}
