/*
 * Exercises import and export buses on the shared test server level. Each test builds a powered T5
 * controller with a 256k card rack through network(), places a chest or furnace two blocks from
 * it, and puts a bus between them facing away from the controller. It then advances server ticks
 * and checks amounts in both the network and the container. The static helpers are
 * package-visible, and CellWorkbenchTest imports key() from here. One test changes a global config
 * value and sets it back in a finally block.
 */
package de.dratalix.quantumstorage.block.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.api.storage.StorageKey;
import de.dratalix.quantumstorage.block.BusBlock;
import de.dratalix.quantumstorage.config.QuantumStorageConfig;
import de.dratalix.quantumstorage.gui.BusMenu;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModItems;
import de.dratalix.quantumstorage.network.NetworkManager;
import de.dratalix.quantumstorage.network.StorageNetwork;


import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;

/** Import and export buses: filters, upgrade cards, stock targets, target side and redstone mode. */
class BusJobsTest {
    /**
     * Every helper and test places blocks in this one level with flag 3, which updates neighbours
     * and sends the change to clients, so capabilities and networks see the new block at once.
     */
    private static final ServerLevel LEVEL = TestServer.level();

    /** Controller with a charged store and a rack with a 256k card above it; returns its network. */
    static StorageNetwork network(BlockPos ctrl) {
        LEVEL.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 3);
        LEVEL.setBlock(ctrl.above(), ModBlocks.DRIVE_RACK_T5.get().defaultBlockState(), 3);
        ((DriveRackBlockEntity) LEVEL.getBlockEntity(ctrl.above())).insertCard(new ItemStack(ModItems.CARD_256K.get()));
        ((ControllerBlockEntity) LEVEL.getBlockEntity(ctrl)).getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        // Two ticks let the controller, rack and card form a network before networkAt looks it up.
        TestServer.tick(2);
        return NetworkManager.networkAt(LEVEL, ctrl);
    }

    static BusBlockEntity bus(BlockPos pos, Block block, Direction facing) {
        // FACING picks the neighbour the bus works on; the tests point it at the container on the
        // far side from the controller.
        LEVEL.setBlock(pos, block.defaultBlockState().setValue(BusBlock.FACING, facing), 3);
        return (BusBlockEntity) LEVEL.getBlockEntity(pos);
    }

    static IItemHandler chest(BlockPos pos) {
        LEVEL.setBlock(pos, Blocks.CHEST.defaultBlockState(), 3);
        // A null side asks for the handler of the whole chest rather than one face, so counts
        // cover every slot.
        return LEVEL.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
    }

    static int count(IItemHandler handler, Item item) {
        int n = 0;
        // Sums the counts of all matching stacks across every slot, so stone split over several
        // slots still adds up, for example 64 in slot 0 and 10 in slot 3 gives 74.
        for (int i = 0; i < handler.getSlots(); i++) if (handler.getStackInSlot(i).is(item)) n += handler.getStackInSlot(i).getCount();
        return n;
    }

    static StorageKey key(Item item) {
        // The key is built from a single item, so network amounts are looked up by sort, not by
        // stack size.
        return StorageKey.fromStack(new ItemStack(item));
    }

    /** Job 13: an import bus pulls only its filter sort from a chest, an export bus fills a chest up to its stock target. */
    @Test
    void importAndExportMoveFilteredItems() {
        BlockPos ctrl = TestServer.area();
        StorageNetwork net = network(ctrl);
        IItemHandler source = chest(ctrl.north(2));
        IItemHandler target = chest(ctrl.south(2));
        BusBlockEntity in = bus(ctrl.north(), ModBlocks.IMPORT_BUS_T5.get(), Direction.NORTH);
        BusBlockEntity out = bus(ctrl.south(), ModBlocks.EXPORT_BUS_T5.get(), Direction.SOUTH);
        source.insertItem(0, new ItemStack(Items.STONE, 64), false);
        source.insertItem(1, new ItemStack(Items.DIRT, 10), false);
        // Only stone passes this filter, so dirt in slot 1 must stay behind.
        in.setFilter(new ItemStack(Items.STONE, 64));

        TestServer.tick(10);
        assertEquals(64, net.getAmount(key(Items.STONE)));
        assertEquals(0, net.getAmount(key(Items.DIRT)));
        assertEquals(10, count(source, Items.DIRT), "the filter keeps dirt in the chest");

        // The 32 is a stock target, so of the 64 imported stone exactly half should leave the
        // network.
        out.addFilter(new ItemStack(Items.STONE), 32);
        TestServer.tick(40);
        assertEquals(32, count(target, Items.STONE), "a T5 export bus stops at its stock target");
        assertEquals(32, net.getAmount(key(Items.STONE)));
        // Both buses count as network devices once placed next to the controller.
        assertEquals(2, net.getBusCount());
    }

    /** Job 13: stocking starts at the tier set in the server config; below it the bus pushes on. */
    @Test
    void stockTargetStartsAtConfiguredTier() {
        BlockPos ctrl = TestServer.area();
        StorageNetwork net = network(ctrl);
        // 256 stone leaves enough for the T3 bus to push well past the target of 5.
        net.insert(new ItemStack(Items.STONE, 256));
        IItemHandler low = chest(ctrl.north(2));
        IItemHandler high = chest(ctrl.south(2));
        BusBlockEntity t3 = bus(ctrl.north(), ModBlocks.EXPORT_BUS_T3.get(), Direction.NORTH);
        BusBlockEntity t4 = bus(ctrl.south(), ModBlocks.EXPORT_BUS_T4.get(), Direction.SOUTH);
        t3.addFilter(new ItemStack(Items.STONE), 5);
        t4.addFilter(new ItemStack(Items.STONE), 5);
        // The config value is global and is read while ticking, so it is set before the ticks and
        // restored in finally even if an assertion fails.
        QuantumStorageConfig.STOCK_FROM_TIER.set(4);
        try {
            TestServer.tick(40);
            assertEquals(5, count(high, Items.STONE), "T4 reaches the configured tier and stops at 5");
            assertTrue(count(low, Items.STONE) > 5, "T3 is below the configured tier and ignores the target");
        } finally {
            QuantumStorageConfig.STOCK_FROM_TIER.set(3);
        }
    }

    /** Job 13: upgrade cards through the bus menu: a T1 bus takes one speed card that doubles its rate; filter cards open windows. */
    @Test
    void speedAndFilterCardsThroughTheMenu() {
        BlockPos ctrl = TestServer.area();
        StorageNetwork net = network(ctrl);
        net.insert(new ItemStack(Items.STONE, 64));
        IItemHandler target = chest(ctrl.north(2));
        BusBlockEntity slow = bus(ctrl.north(), ModBlocks.EXPORT_BUS_T1.get(), Direction.NORTH);
        // A target of 0 does not stop this bus; the asserts below show the chest filling on past
        // it.
        slow.addFilter(new ItemStack(Items.STONE), 0);
        TestServer.tick(20);
        // Twenty ticks are one second, so a T1 bus moves exactly one stone.
        assertEquals(1, count(target, Items.STONE), "T1 moves one item a second");

        ServerPlayer player = TestServer.player();
        player.getInventory().clearContent();
        // An empty-handed use on the bus from above opens its BusMenu for this player.
        TestServer.useOn(player, ctrl.north(), Direction.UP, ItemStack.EMPTY);
        BusMenu menu = assertInstanceOf(BusMenu.class, player.containerMenu);
        // Inventory slot 9 is the first main slot after the nine hotbar slots.
        player.getInventory().setItem(9, new ItemStack(ModItems.UPGRADE_SPEED.get(), 2));
        int invSlot = BusMenu.FILTER_SLOTS + 1; // first player slot after the single upgrade slot
        // A shift-click moves only one card because the T1 bus has a single upgrade slot.
        menu.quickMoveStack(player, invSlot);
        player.closeContainer();
        assertEquals(1, slow.upgradeCount());
        assertEquals(1, player.getInventory().getItem(9).getCount(), "the second card has no slot and stays");
        TestServer.tick(20);
        // The earlier 1 stone plus two more in the next second makes 3.
        assertEquals(3, count(target, Items.STONE), "with one speed card two items a second");

        // Filter card: one window without, five with; taking the card out closes windows 1..4 again.
        BusBlockEntity fast = bus(ctrl.south(), ModBlocks.IMPORT_BUS_T5.get(), Direction.SOUTH);
        fast.addFilter(new ItemStack(Items.STONE), 0);
        // Without a filter card the capacity is one window, already taken by stone, so a second
        // filter is refused.
        assertFalse(fast.addFilter(new ItemStack(Items.DIRT), 0));
        // Setting the upgrade slot directly skips the menu; capacity follows the slot's contents.
        fast.getUpgradeContainer().setItem(0, new ItemStack(ModItems.UPGRADE_FILTER.get()));
        assertTrue(fast.addFilter(new ItemStack(Items.DIRT), 0));
        assertEquals(5, fast.filterCapacity());
        fast.getUpgradeContainer().setItem(0, ItemStack.EMPTY);
        // Removing the card shrinks capacity back to one, dropping the dirt window and keeping
        // stone.
        assertEquals(1, fast.getFilters().size(), "windows beyond the capacity are emptied");
    }

    /** Job 13: the target side: the touching face of a furnace is its fuel side, "up" and "all" reach the input. */
    @Test
    void targetSideChoosesTheFurnaceSlots() {
        BlockPos ctrl = TestServer.area();
        StorageNetwork net = network(ctrl);
        net.insert(new ItemStack(Items.RAW_IRON, 64));
        BlockPos oven = ctrl.north(2);
        LEVEL.setBlock(oven, Blocks.FURNACE.defaultBlockState(), 3);
        // With a null side this handler sees all furnace slots and is used only to read and
        // extract.
        IItemHandler all = LEVEL.getCapability(Capabilities.ItemHandler.BLOCK, oven, null);
        BusBlockEntity out = bus(ctrl.north(), ModBlocks.EXPORT_BUS_T5.get(), Direction.NORTH);
        out.setFilter(new ItemStack(Items.RAW_IRON));

        TestServer.tick(10); // the default side is the touching one
        // The bus faces north, so it touches the furnace's south face, which in the vanilla
        // furnace leads to the fuel slot, and raw iron is not fuel.
        assertEquals(0, count(all, Items.RAW_IRON), "the furnace side only takes fuel");

        out.setTargetSide(2); // up
        TestServer.tick(10);
        // Slot 0 is the vanilla furnace's input slot.
        assertTrue(all.getStackInSlot(0).is(Items.RAW_IRON), "from above it lands in the input slot");

        // Putting the iron back into the network empties the input slot, so the next check starts
        // clean.
        net.insert(all.extractItem(0, 64, false));
        out.setTargetSide(BusBlockEntity.SIDE_ALL);
        // A furnace has three slots: input, fuel and result.
        assertEquals(3, out.reachableSlots());
        TestServer.tick(10);
        assertTrue(all.getStackInSlot(0).is(Items.RAW_IRON));
    }

    /** Job 13: redstone mode: "with signal" waits for a signal, "without signal" stops on one. */
    @Test
    void redstoneModeGatesTheBus() {
        BlockPos ctrl = TestServer.area();
        StorageNetwork net = network(ctrl);
        IItemHandler source = chest(ctrl.north(2));
        BusBlockEntity in = bus(ctrl.north(), ModBlocks.IMPORT_BUS_T5.get(), Direction.NORTH);
        // The mode is set before the chest is filled, so the bus never gets a tick of work without
        // a signal.
        in.setRedstoneMode(BusBlockEntity.RS_WITH_SIGNAL);
        source.insertItem(0, new ItemStack(Items.STONE, 10), false);
        TestServer.tick(5);
        // This bus has no filter, so only the redstone gate keeps the stone out.
        assertEquals(0, net.getAmount(key(Items.STONE)), "no signal, no work");

        // A level emitter watching an absent sort below its threshold gives a signal beside the bus.
        BlockPos emitter = ctrl.north().east();
        // The emitter sits east of the bus, directly beside it, so its output reaches the bus
        // block.
        LEVEL.setBlock(emitter, ModBlocks.LEVEL_EMITTER.get().defaultBlockState(), 3);
        ((LevelEmitterBlockEntity) LEVEL.getBlockEntity(emitter)).setFilter(new ItemStack(Items.DIAMOND));
        TestServer.tick(5);
        assertTrue(LEVEL.hasNeighborSignal(ctrl.north()));
        assertEquals(10, net.getAmount(key(Items.STONE)));

        in.setRedstoneMode(BusBlockEntity.RS_WITHOUT_SIGNAL);
        // The second batch of 10 arrives while the signal is still on.
        source.insertItem(0, new ItemStack(Items.STONE, 10), false);
        TestServer.tick(5);
        // The network keeps the first 10 only; the new stone stays in the chest.
        assertEquals(10, net.getAmount(key(Items.STONE)), "a signal stops a bus set to run without one");
    }
}
