/*
 * Checks drive racks holding storage cards inside a powered network. A card clicked into a rack
 * adds its SU capacity to the network and caps the stored item types at 64. It also carries its
 * stock out when the rack is broken. The second test checks that a full rack refuses another card
 * and how inserts are routed: a partitioned card takes only its listed items and takes them ahead
 * of priority, and otherwise the rack with the higher priority is filled first.
 */
package de.dratalix.quantumstorage.block;

import static org.junit.jupiter.api.Assertions.*;

import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.api.storage.StorageCardData;
import de.dratalix.quantumstorage.api.storage.StorageKey;
import de.dratalix.quantumstorage.block.entity.ControllerBlockEntity;
import de.dratalix.quantumstorage.block.entity.DriveRackBlockEntity;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModItems;
import de.dratalix.quantumstorage.item.StorageCardItem;
import de.dratalix.quantumstorage.network.NetworkManager;
import de.dratalix.quantumstorage.network.StorageNetwork;

import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Job 6: storage cards in drive racks. */
class DriveRackTest {

    private static StorageKey key(Item item) {
        return StorageKey.fromStack(new ItemStack(item));
    }

    /** Places a powered T5 controller and T1 racks around it; returns the network. */
    private static StorageNetwork rig(BlockPos ctrl, BlockPos... racks) {
        ServerLevel level = TestServer.level();
        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 3);
        for (BlockPos rack : racks) level.setBlock(rack, ModBlocks.DRIVE_RACK_T1.get().defaultBlockState(), 3);
        ((ControllerBlockEntity) level.getBlockEntity(ctrl)).getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        TestServer.tick(1);
        return NetworkManager.networkAt(level, ctrl);
    }

    /**
     * The card stack is put in the hand and used, so a successful insert empties that same stack,
     * which callers can check afterwards.
     */
    private static DriveRackBlockEntity clickIn(BlockPos rack, ItemStack card) {
        TestServer.useOn(TestServer.player(), rack, Direction.UP, card);
        return (DriveRackBlockEntity) TestServer.level().getBlockEntity(rack);
    }

    /** Job 6: a card right-clicked into a rack stores items (SU, at most 64 types) and drops with them when the rack breaks. */
    @Test
    void cardClickedInStoresAndDropsWithRack() {
        ServerLevel level = TestServer.level();
        BlockPos ctrl = TestServer.area();
        BlockPos rackPos = ctrl.east();
        StorageNetwork net = rig(ctrl, rackPos);
        ItemStack card = new ItemStack(ModItems.CARD_1K.get());
        DriveRackBlockEntity rack = clickIn(rackPos, card);
        assertTrue(card.isEmpty(), "the card left the hand");
        assertEquals(1, rack.getUsedSlots());
        assertEquals(1, level.getBlockState(rackPos).getValue(DriveRackBlock.CARDS));
        // One 1K card makes the whole network capacity 1024 SU.
        assertEquals(1024, net.getTotalCapacitySU());

        // 64 stone fit with nothing left over and use 64 SU of the rack, one SU each.
        assertEquals(ItemStack.EMPTY, net.insert(new ItemStack(Items.STONE, 64)));
        assertEquals(64, rack.getUsedSU());
        Iterator<Item> items = BuiltInRegistries.ITEM.iterator();
        // types starts at 1 for the stone already stored and counts up to 65 as registry items are
        // inserted one at a time. AIR and STONE are skipped so that each insert is a new type.
        // Types 2 to 64 are taken whole, and the 65th comes back with its one item.
        for (int types = 1; types < 65; ) {
            Item item = items.next();
            if (item == Items.AIR || item == Items.STONE) continue;
            types++;
            assertEquals(types <= 64 ? 0 : 1, net.insert(new ItemStack(item)).getCount(), "type " + types);
        }
        assertEquals(64, net.getItemTypeCount(), "the 65th type is refused");

        level.destroyBlock(rackPos, true);
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(rackPos).inflate(1));
        // The card is picked out of all nearby drops, since breaking the rack also drops the rack
        // itself.
        ItemStack dropped = drops.stream().map(ItemEntity::getItem).filter(StorageCardItem::isCard).findFirst().orElseThrow();
        assertEquals(64, StorageCardItem.readData(dropped, level.registryAccess()).getAmount(key(Items.STONE)));
        // The network itself still exists and is asked again after the break, so this shows the
        // stock left together with the card.
        assertEquals(0, net.getAmount(key(Items.STONE)), "the stock left the network with the rack");
        drops.forEach(ItemEntity::discard);
    }

    /** Job 6: a full rack refuses a card; a partitioned card catches its items first, else the higher priority rack wins. */
    @Test
    void fullRackPartitionAndPriority() {
        BlockPos ctrl = TestServer.area();
        // Three T1 racks surround one controller; each of them is filled with one card by a click.
        StorageNetwork net = rig(ctrl, ctrl.north(), ctrl.south(), ctrl.east());
        DriveRackBlockEntity plain = clickIn(ctrl.north(), new ItemStack(ModItems.CARD_1K.get()));
        DriveRackBlockEntity first = clickIn(ctrl.south(), new ItemStack(ModItems.CARD_1K.get()));
        ItemStack partitioned = new ItemStack(ModItems.CARD_1K.get());
        StorageCardData data = new StorageCardData(1024);
        data.setPartition(List.of(key(Items.DIRT)));
        // The dirt partition is written into the card stack before the click, so the rack receives
        // an already partitioned card.
        StorageCardItem.writeData(partitioned, data, TestServer.level().registryAccess());
        DriveRackBlockEntity part = clickIn(ctrl.east(), partitioned);

        ItemStack extra = new ItemStack(ModItems.CARD_4K.get());
        List<Component> chat = TestServer.client().chat();
        // Only chat lines added after this count are searched, so messages from earlier tests
        // cannot satisfy the check.
        int seen = chat.size();
        clickIn(ctrl.north(), extra);
        assertEquals(1, extra.getCount(), "a full rack keeps the card out");
        assertTrue(chat.subList(seen, chat.size()).stream().anyMatch(c -> c.getString().contains("Kein Platz")));

        // Only the south rack gets a priority; the other two keep theirs.
        first.setPriority(2);
        net.insert(new ItemStack(Items.STONE, 10));
        assertEquals(10, first.getUsedSU(), "priority rack first");
        assertEquals(0, plain.getUsedSU());
        assertEquals(0, part.getUsedSU(), "the partitioned card takes nothing else");
        net.insert(new ItemStack(Items.DIRT, 10));
        assertEquals(10, part.getUsedSU(), "the partition catches its item before any priority");
        // The first rack stays at 10 SU, which shows the dirt went only to the partitioned card.
        assertEquals(10, first.getUsedSU());
    }
}
