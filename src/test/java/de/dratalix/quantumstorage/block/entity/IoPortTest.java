/*
 * Tests the I/O port moving card contents between a card in its input slot and the network. card
 * builds a storage card item holding the given count of each listed sort, onCard reads one sort's
 * amount back from a card's stored data, and port places the block. Results are read after fixed
 * numbers of ticks, so the checks depend on how many bursts fit into those ticks.
 */
package de.dratalix.quantumstorage.block.entity;

import static de.dratalix.quantumstorage.block.entity.BusJobsTest.key;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.api.storage.StorageCardData;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModItems;
import de.dratalix.quantumstorage.item.StorageCardItem;
import de.dratalix.quantumstorage.network.NetworkManager;
import de.dratalix.quantumstorage.network.StorageNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** I/O port: card contents into the network and back. */
class IoPortTest {
    private static final ServerLevel LEVEL = TestServer.level();

    /**
     * Each extra sort gets the same count as the main content. The data is sized by the card's own
     * capacity and written back onto the stack.
     */
    private static ItemStack card(Item cardItem, Item content, long count, Item... more) {
        ItemStack card = new ItemStack(cardItem);
        StorageCardData data = new StorageCardData(StorageCardItem.capacityOf(card));
        data.insert(key(content), count);
        for (Item other : more) data.insert(key(other), count);
        StorageCardItem.writeData(card, data, LEVEL.registryAccess());
        return card;
    }

    /**
     * Reads through the level's registry access, the same access card used to write the data.
     */
    private static long onCard(ItemStack card, Item content) {
        return StorageCardItem.readData(card, LEVEL.registryAccess()).getAmount(key(content));
    }

    private static IoPortBlockEntity port(BlockPos pos) {
        LEVEL.setBlock(pos, ModBlocks.IO_PORT.get().defaultBlockState(), 3);
        return (IoPortBlockEntity) LEVEL.getBlockEntity(pos);
    }

    /** Job 19: a card is emptied into the network as far as it has room, and the other direction fills it again. */
    @Test
    void cardIntoNetworkAndBack() {
        BlockPos ctrl = TestServer.area();
        LEVEL.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 3);
        LEVEL.setBlock(ctrl.above(), ModBlocks.DRIVE_RACK_T1.get().defaultBlockState(), 3);
        ((DriveRackBlockEntity) LEVEL.getBlockEntity(ctrl.above())).insertCard(new ItemStack(ModItems.CARD_1K.get()));
        ((ControllerBlockEntity) LEVEL.getBlockEntity(ctrl)).getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        IoPortBlockEntity io = port(ctrl.east());
        TestServer.tick(2);
        StorageNetwork net = NetworkManager.networkAt(LEVEL, ctrl);

        // A 16k card holding 2000 cobblestone goes into input slot 0.
        io.getContainer().setItem(0, card(ModItems.CARD_16K.get(), Items.COBBLESTONE, 2000));
        TestServer.tick(100); // one stack of a sort per burst, a burst every 5 ticks
        assertEquals(1024, net.getAmount(key(Items.COBBLESTONE)), "a 1k network is full at 1024");
        // 2000 on the card minus the 1024 the 1k network could take.
        assertEquals(976, onCard(io.getContainer().getItem(0), Items.COBBLESTONE), "the rest stays on the card, in the input");

        // Switching the mode turns the flow around, from the network back onto the card in the
        // input slot.
        io.cycleMode();
        TestServer.tick(60);
        // All 2000 are back on the card and the network holds none.
        assertEquals(2000, onCard(io.getContainer().getItem(0), Items.COBBLESTONE));
        assertEquals(0, net.getAmount(key(Items.COBBLESTONE)));
    }

    /** Job 19: a burst moves one stack per sort and 256 items at most; an emptied card moves on to the output slots. */
    @Test
    void burstLimitAndFinishedCardToOutput() {
        BlockPos ctrl = TestServer.area();
        StorageNetwork net = BusJobsTest.network(ctrl);
        IoPortBlockEntity io = port(ctrl.east());
        // Five sorts of 100 each on a 4k card, 500 items in total.
        io.getContainer().setItem(0, card(ModItems.CARD_4K.get(), Items.SAND, 100,
                Items.DIRT, Items.STONE, Items.GLASS, Items.COBBLESTONE));
        // Five ticks cover one burst.
        TestServer.tick(5);
        assertEquals(256, io.getLastMoved(), "four stacks of 64, the fifth sort waits");
        // Ten more ticks give two more bursts, enough to move the remaining 244 items.
        TestServer.tick(10);
        long total = 0;
        for (Item i : new Item[] {Items.SAND, Items.DIRT, Items.STONE, Items.GLASS, Items.COBBLESTONE})
            total += net.getAmount(key(i));
        // 500 = 5 sorts × 100.
        assertEquals(500, total);
        assertTrue(io.getContainer().getItem(0).isEmpty());
        // AUS_START is the first output slot, where the emptied card ends up.
        ItemStack done = io.getContainer().getItem(IoPortBlockEntity.AUS_START);
        assertTrue(done.is(ModItems.CARD_4K.get()));
        assertTrue(StorageCardItem.readData(done, LEVEL.registryAccess()).isEmpty());
    }
}
