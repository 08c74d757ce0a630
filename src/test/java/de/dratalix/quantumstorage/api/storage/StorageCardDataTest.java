/*
 * Checks a storage card's bookkeeping on its own, without racks or a network: fill, refusal when
 * full, the SU cost of damageable items, partitioning and a save/load round trip. The host is
 * started first because saving and loading go through the level's registry access.
 */
package de.dratalix.quantumstorage.api.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dratalix.quantumstorage.TestServer;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The card's rules: capacity in SU, damageable items cost two, the partition, and saving. */
class StorageCardDataTest {
    @BeforeAll
    static void host() {
        TestServer.get();
    }

    private static StorageKey key(net.minecraft.world.item.Item item) {
        return StorageKey.fromStack(new ItemStack(item));
    }

    @Test
    void capacityDamageablePartitionAndSaving() {
        StorageCardData card = new StorageCardData(100);
        // 150 stone are offered but the card has only 100 SU, so 100 are taken and the full card
        // then refuses even a single dirt.
        assertEquals(100, card.insert(key(Items.STONE), 150));
        assertEquals(0, card.insert(key(Items.DIRT), 1));
        // Taking 40 out leaves 60 stone, so 40 SU are free for the pickaxe step.
        assertEquals(40, card.extract(key(Items.STONE), 40));

        assertEquals(20, card.insert(key(Items.DIAMOND_PICKAXE), 30), "a pickaxe costs 2 SU, 40 SU fit 20");
        // Removing the 20 pickaxes frees their 40 SU again, so the partition checks below see 40
        // free SU.
        card.extract(key(Items.DIAMOND_PICKAXE), 20);

        card.setPartition(List.of(key(Items.DIRT)));
        assertEquals(0, card.canInsert(key(Items.SAND), 1));
        // 100 dirt are asked for but only 40 SU are free, so canInsert reports 40.
        assertEquals(40, card.canInsert(key(Items.DIRT), 100));

        // The capacity is passed to load again, as the saved data is read back into a card of the
        // same size.
        StorageCardData loaded = StorageCardData.load(card.save(TestServer.level().registryAccess()),
                TestServer.level().registryAccess(), 100);
        assertEquals(60, loaded.getAmount(key(Items.STONE)));
        assertTrue(loaded.isPartitioned());
    }
}
