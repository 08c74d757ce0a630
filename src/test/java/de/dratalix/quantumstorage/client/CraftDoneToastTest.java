/*
 * Builds a crafting network, stocks it with planks and one stick, and opens its terminal. It then
 * shift-clicks the stick cell to order a stack and ticks the server until the order can finish.
 * Finally it checks both the stick count in storage and that exactly one new toast, a
 * CraftDoneToast, was added.
 */
package de.dratalix.quantumstorage.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dratalix.quantumstorage.Gui;
import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.api.storage.StorageKey;
import de.dratalix.quantumstorage.gui.TerminalScreen;
import de.dratalix.quantumstorage.network.NetworkManager;
import de.dratalix.quantumstorage.network.StorageNetwork;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class CraftDoneToastTest {
    @AfterEach
    void closeScreen() {
        // Runs after every test, so a screen left open cannot carry into the next test.
        Gui.close();
    }

    /** Job 36: an order from the terminal finishes and the client shows a craft-done toast. */
    @Test
    void finishedOrderShowsToast() {
        BlockPos ctrl = Gui.craftingNetwork();
        StorageNetwork net = NetworkManager.networkAt(TestServer.level(), ctrl);
        // Each stick run uses 2 planks, so 32 planks cover exactly the 16 runs the order needs.
        net.insert(new ItemStack(Items.OAK_PLANKS, 32));
        // The single stick gives the item its own cell in the terminal list, so it can be clicked.
        net.insert(new ItemStack(Items.STICK, 1));

        TerminalScreen screen = assertInstanceOf(TerminalScreen.class, Gui.open(ctrl.east()));
        Gui.render(screen);
        // Cell 1 holds the stick (the planks come first); Shift + left-click orders a stack.
        Minecraft.getInstance().keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_LEFT_SHIFT, 0, GLFW.GLFW_PRESS, 0);
        // Shift is held only between the press and release events, so this one click reads as a
        // stack order.
        Gui.clickCell(screen, 1, 0);
        Minecraft.getInstance().keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_LEFT_SHIFT, 0, GLFW.GLFW_RELEASE, 0);
        // The count is taken before ticking, so a toast left from earlier cannot satisfy the
        // check.
        int toastsBefore = Minecraft.getInstance().getToasts().toasts().size();
        TestServer.tick(100);

        // 1 stored + 63 ordered = 64, and ceil(63 / 4) = 16 runs yield 64 sticks, so storage ends
        // at 1 + 64 = 65.
        assertEquals(65, net.getAmount(StorageKey.fromStack(new ItemStack(Items.STICK))), "63 more needed: 16 runs of 4");
        List<Toast> toasts = Minecraft.getInstance().getToasts().toasts();
        assertEquals(toastsBefore + 1, toasts.size());
        // The newest toast is at the end of the list.
        assertTrue(toasts.get(toasts.size() - 1) instanceof CraftDoneToast);
    }
}
