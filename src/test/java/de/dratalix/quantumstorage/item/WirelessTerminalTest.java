/*
 * Tests the wireless terminal against the running test server. Helpers build a powered controller
 * with a carded rack on top, measure how much energy the controller loses over a span of ticks,
 * move both the server and client player, and right-click the terminal into the air. Each test
 * first links the terminal by using it on an access point block, then opens it from various places
 * and checks range, energy draw, forced chunks or use from another dimension.
 */
package de.dratalix.quantumstorage.item;

import static org.junit.jupiter.api.Assertions.*;

import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.api.storage.StorageKey;
import de.dratalix.quantumstorage.block.entity.ControllerBlockEntity;
import de.dratalix.quantumstorage.block.entity.DriveRackBlockEntity;
import de.dratalix.quantumstorage.gui.TerminalMenu;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.init.ModItems;
import de.dratalix.quantumstorage.network.NetworkManager;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import org.junit.jupiter.api.Test;

/** Job 11: the wireless terminal and its access points. */
class WirelessTerminalTest {

    /** Places a powered T5 controller with a carded rack on top; returns the controller. */
    private static ControllerBlockEntity rig(BlockPos ctrl) {
        var level = TestServer.level();
        // Flag 3 updates the neighbours and sends the change to clients, so the network sees the
        // new block right away.
        level.setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 3);
        // The rack sits directly on top, touching the controller, so both join one network.
        level.setBlock(ctrl.above(), ModBlocks.DRIVE_RACK_T5.get().defaultBlockState(), 3);
        ((DriveRackBlockEntity) level.getBlockEntity(ctrl.above())).insertCard(new ItemStack(ModItems.CARD_1K.get()));
        ControllerBlockEntity controller = (ControllerBlockEntity) level.getBlockEntity(ctrl);
        // Not simulated (false), so the buffer really fills to whatever its capacity accepts.
        controller.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
        return controller;
    }

    /**
     * Energy used over the given ticks, positive when the store falls. It includes the network's
     * own idle cost, which is why the test below subtracts an idle baseline.
     */
    private static int drainOver(ControllerBlockEntity controller, int ticks) {
        int before = controller.getEnergyStorage().getEnergyStored();
        TestServer.tick(ticks);
        return before - controller.getEnergyStorage().getEnergyStored();
    }

    /**
     * Both the server player and the client player are moved, so a range check on either side sees
     * the same spot.
     */
    private static void standAt(BlockPos spot) {
        TestServer.player().setPos(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
        Minecraft.getInstance().player.setPos(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
        // The one tick lets the server run its range check; the out-of-range assertion further
        // down relies on this tick having closed the menu.
        TestServer.tick(1);
    }

    /** A right-click into the air with the terminal. */
    private static void use(ItemStack terminal) {
        ServerPlayer player = TestServer.player();
        player.setItemInHand(InteractionHand.MAIN_HAND, terminal);
        // Uses the item with no target block, as a right-click into the air does.
        player.gameMode.useItem(player, player.level(), terminal, InteractionHand.MAIN_HAND);
        // The tick delivers the results, such as chat lines, to the client.
        TestServer.tick(1);
    }

    /** Job 11: right-click pairs the terminal with a point; in range it opens the network and draws its FE; out of range it closes and refuses. */
    @Test
    void pairOpenDrainAndRange() {
        ServerPlayer player = TestServer.player();
        BlockPos ctrl = TestServer.area();
        BlockPos point = ctrl.west();
        ControllerBlockEntity controller = rig(ctrl);
        TestServer.level().setBlock(point, ModBlocks.WIRELESS_POINT_T1.get().defaultBlockState(), 3);
        ItemStack terminal = new ItemStack(ModItems.WIRELESS_TERMINAL.get());
        // Using the terminal on the point is what links it.
        TestServer.useOn(player, point, Direction.UP, terminal);
        // The link keeps both the dimension and the position of the point.
        assertEquals(GlobalPos.of(Level.OVERWORLD, point), WirelessTerminalItem.linkOf(terminal));

        // The idle baseline covers the same 42 ticks, so subtracting it leaves only the terminal's
        // share.
        int idle = drainOver(controller, 42);
        // Three blocks above the point is inside the tier-1 range.
        standAt(point.above(3));
        use(terminal);
        assertInstanceOf(TerminalMenu.class, player.containerMenu);
        int wireless = drainOver(controller, 42) - idle;
        // 42 ticks at 20 ticks per second hold two full seconds, so the draw must be two
        // per-second charges, not three. The tolerance of 1 absorbs rounding.
        assertTrue(Math.abs(wireless - 2 * TierStats.wirelessDrainPerSecond(1)) <= 1, "two charges in 42 ticks: " + wireless);

        // Ten blocks beyond the tier-1 range, measured along one axis from the point.
        BlockPos far = point.east(TierStats.wirelessRange(1) + 10);
        standAt(far);
        assertSame(player.inventoryMenu, player.containerMenu, "out of range the terminal closes");
        // Only the chat lines that arrive after this count are searched for the refusal.
        int seen = TestServer.client().chat().size();
        use(terminal);
        assertSame(player.inventoryMenu, player.containerMenu);
        assertTrue(TestServer.client().chat().subList(seen, TestServer.client().chat().size())
                .stream().anyMatch(c -> c.getString().contains("Zu weit weg")));
    }

    /** Job 11: a dimension point reaches any distance and keeps the network's chunks forced until it is removed. */
    @Test
    void dimensionPointForcesChunksAndReachesFar() {
        var level = TestServer.level();
        BlockPos ctrl = TestServer.area();
        BlockPos point = ctrl.west();
        // The chunks are keyed as longs, the form in which the forced-chunk set is queried.
        long ctrlChunk = ChunkPos.asLong(ctrl);
        long pointChunk = ChunkPos.asLong(point);
        rig(ctrl);
        level.setBlock(point, ModBlocks.WIRELESS_POINT_T5.get().defaultBlockState(), 3);
        TestServer.tick(1);
        // Baseline: a tiered wireless point forces no chunk.
        assertFalse(level.getForcedChunks().contains(ctrlChunk), "a plain point holds no chunk");

        // The point is swapped in place for a dimension point, and the tick lets it claim its
        // chunks.
        level.setBlock(point, ModBlocks.DIMENSION_POINT.get().defaultBlockState(), 3);
        TestServer.tick(1);
        // Both the controller's chunk and the point's own chunk must be forced.
        assertTrue(level.getForcedChunks().contains(ctrlChunk));
        assertTrue(level.getForcedChunks().contains(pointChunk));
        ItemStack terminal = new ItemStack(ModItems.WIRELESS_TERMINAL.get());
        TestServer.useOn(TestServer.player(), point, Direction.UP, terminal);
        // 5000 blocks away, far beyond any tiered range.
        standAt(point.east(5000));
        use(terminal);
        assertInstanceOf(TerminalMenu.class, TestServer.player().containerMenu, "no range limit");
        TestServer.player().closeContainer();

        // Removing the block must release both chunks again.
        level.setBlock(point, Blocks.AIR.defaultBlockState(), 3);
        TestServer.tick(1);
        assertFalse(level.getForcedChunks().contains(ctrlChunk));
        assertFalse(level.getForcedChunks().contains(pointChunk));
    }

    /** Job 11: a terminal linked at a dimension point in the overworld opens the network from the nether and stores into it. */
    @Test
    void dimensionPointOpensFromTheNether() {
        BlockPos ctrl = TestServer.area();
        BlockPos point = ctrl.west();
        rig(ctrl);
        TestServer.level().setBlock(point, ModBlocks.DIMENSION_POINT.get().defaultBlockState(), 3);
        TestServer.tick(1);
        ItemStack terminal = new ItemStack(ModItems.WIRELESS_TERMINAL.get());
        TestServer.useOn(TestServer.player(), point, Direction.UP, terminal);

        // A fake player in the nether level, so the terminal is used from another dimension than
        // its linked point.
        ServerPlayer traveller = FakePlayerFactory.getMinecraft(TestServer.get().getLevel(Level.NETHER));
        ItemStack iron = new ItemStack(Items.RAW_IRON, 5);
        StorageKey key = StorageKey.fromStack(iron);
        // Slot 9 is the first main-inventory slot after the hotbar, so the iron is not the stack
        // held in hand.
        traveller.getInventory().setItem(9, iron);
        traveller.setItemInHand(InteractionHand.MAIN_HAND, terminal);
        traveller.gameMode.useItem(traveller, traveller.level(), terminal, InteractionHand.MAIN_HAND);
        TerminalMenu menu = assertInstanceOf(TerminalMenu.class, traveller.containerMenu);
        int slot = 0;
        while (menu.getSlot(slot).getItem() != iron) slot++;
        // QUICK_MOVE is a shift-click, which moves the stack into the network.
        menu.clicked(slot, 0, ClickType.QUICK_MOVE, traveller);
        // The amount is read from the overworld network at the controller, which proves the store
        // crossed dimensions.
        assertEquals(5, NetworkManager.networkAt(TestServer.level(), ctrl).getAmount(key));
        traveller.closeContainer();
    }
}
