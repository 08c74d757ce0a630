package de.dratalix.quantumstorage.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dratalix.quantumstorage.Gui;
import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.api.storage.StorageKey;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.network.NetworkManager;
import de.dratalix.quantumstorage.network.StorageNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class TerminalScreenTest {
    @AfterEach
    void closeScreen() {
        Gui.close();
        TestServer.player().getInventory().clearContent();
    }

    private static long amount(StorageNetwork net, Item item) {
        return net.getAmount(StorageKey.fromStack(new ItemStack(item)));
    }

    /** Job 10: open on a powered network, live list, search, take a stack out, put it back. */
    @Test
    void terminalListsSearchesTakesAndPutsBack() {
        TerminalScreen screen = Gui.terminal(ModBlocks.ACCESS_TERMINAL_T2,
                new ItemStack(Items.STONE, 32), new ItemStack(Items.DIAMOND, 5));
        StorageNetwork net = NetworkManager.networkAt(TestServer.level(), screen.getMenu().getTerminalPos());
        assertEquals(2, screen.getMenu().getClientEntries().size());

        // Type into the search field; after a frame the only cell holds the diamonds.
        Gui.press(screen, "Suche");
        Gui.type("dia");
        Gui.render(screen);
        Gui.clickCell(screen, 0, 0);
        TestServer.tick(2);
        ServerPlayer player = TestServer.player();
        assertEquals(5, player.getInventory().countItem(Items.DIAMOND));
        assertEquals(0, amount(net, Items.DIAMOND));
        assertEquals(1, screen.getMenu().getClientEntries().size(), "the live list drops the emptied entry");

        // Pick the diamonds up from the inventory and drop them onto the storage grid.
        Gui.clickSlot(screen, Gui.slotWith(screen, screen.getMenu().playerSlotStart(), Items.DIAMOND), 0);
        Gui.clickCell(screen, 3, 0);
        TestServer.tick(2);
        assertEquals(5, amount(net, Items.DIAMOND));
        assertEquals(0, player.getInventory().countItem(Items.DIAMOND));
        assertTrue(screen.getMenu().getCarried().isEmpty());
        assertEquals(2, screen.getMenu().getClientEntries().size());
    }

    /** Job 10: the crafting grid exists from T2 on; two planks on top of each other give sticks. */
    @Test
    void craftingGridFromTierTwo() {
        BlockPos basic = Gui.network(ModBlocks.ACCESS_TERMINAL_T1);
        TerminalScreen t1 = assertInstanceOf(TerminalScreen.class, Gui.open(basic.east()));
        assertEquals(36, t1.getMenu().slots.size(), "T1: only the player's inventory");
        Gui.close();

        BlockPos ctrl = Gui.network(ModBlocks.ACCESS_TERMINAL_T2);
        TerminalScreen screen = assertInstanceOf(TerminalScreen.class, Gui.open(ctrl.east()));
        ServerPlayer player = TestServer.player();
        player.getInventory().add(new ItemStack(Items.OAK_PLANKS, 2));
        TestServer.tick(1);
        TerminalMenu menu = screen.getMenu();
        // Pick up both planks, right-click one into grid slot 1 (top left) and one into slot 4 below it.
        Gui.clickSlot(screen, Gui.slotWith(screen, menu.playerSlotStart(), Items.OAK_PLANKS), 0);
        Gui.clickSlot(screen, 1, 1);
        Gui.clickSlot(screen, 4, 1);
        TestServer.tick(1);
        assertTrue(menu.slots.get(0).getItem().is(Items.STICK), "result shown on the client");
        Gui.clickSlot(screen, 0, 0);
        TestServer.tick(1);
        assertEquals(4, player.containerMenu.getCarried().getCount());
        assertTrue(player.containerMenu.getCarried().is(Items.STICK));
        assertTrue(menu.slots.get(1).getItem().isEmpty() && menu.slots.get(4).getItem().isEmpty(), "planks used up");
    }

    /** Job 10: no screen opens without a controller or on an unpowered network; the player is told why. */
    @Test
    void terminalRefusesOfflineNetwork() {
        BlockPos pos = TestServer.area();
        TestServer.level().setBlock(pos, ModBlocks.ACCESS_TERMINAL_T5.get().defaultBlockState(), 3);
        int before = TestServer.client().chat().size();
        assertNull(Gui.open(pos));
        assertTrue(TestServer.client().chat().get(before).getString().contains("Kein Controller"));

        // A controller without energy, with a terminal on top.
        BlockPos ctrl = pos.east(8);
        TestServer.level().setBlock(ctrl, ModBlocks.CONTROLLER_T5.get().defaultBlockState(), 3);
        TestServer.level().setBlock(ctrl.above(), ModBlocks.ACCESS_TERMINAL_T5.get().defaultBlockState(), 3);
        TestServer.tick(5);
        assertNull(Gui.open(ctrl.above()));
        assertTrue(TestServer.client().chat().get(before + 1).getString().contains("Netzwerk steht"));
    }

    /** Job 10 (T3+): what the network can only craft is listed without a count; right-click asks for the amount and orders it. */
    @Test
    void craftOnlyEntryListedAndOrdered() {
        BlockPos ctrl = Gui.craftingNetwork();
        StorageNetwork net = NetworkManager.networkAt(TestServer.level(), ctrl);
        net.insert(new ItemStack(Items.OAK_PLANKS, 2));
        TerminalScreen screen = assertInstanceOf(TerminalScreen.class, Gui.open(ctrl.east()));
        assertEquals(2, screen.getMenu().getClientEntries().size(), "planks and the craftable stick");
        Gui.render(screen);
        Gui.clickCell(screen, 1, 1);
        Gui.type("4");
        Gui.key(GLFW.GLFW_KEY_ENTER);
        TestServer.tick(20);
        assertEquals(4, amount(net, Items.STICK));
        assertEquals(0, amount(net, Items.OAK_PLANKS));
    }
}
