/*
 * Opens the handbook screen in three ways: by using the handbook item into the air, by the H key,
 * and after a chapter change. Chapters are compared through the pixels of rendered images. The
 * same chapter's pixels must come back when the screen is reopened. The last test samples one
 * pixel on the panel's left edge, halfway down, and expects the theme's edge colour.
 */
package de.dratalix.quantumstorage.client.wiki;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dratalix.quantumstorage.Gui;
import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.client.QuantumTheme;
import de.dratalix.quantumstorage.init.ModItems;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class WikiScreenTest {
    @BeforeEach
    void host() {
        // Starting the server first gives the tests a client player and level; closing clears a
        // screen left by an earlier test.
        TestServer.get();
        Gui.close();
    }

    @AfterEach
    void closeScreen() {
        Gui.close();
    }

    /**
     * Reads the whole image row by row as ARGB ints, with the scan size equal to the width, so two
     * frames can be compared with Arrays.equals.
     */
    private static int[] pixels(BufferedImage image) {
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    /** Job 34: the handbook's right-click in the air and the H key open the wiki; H closes it. */
    @Test
    void handbookAndKeyOpenTheWiki() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HANDBOOK.get()));
        // The use runs on both sides, so the book goes into the client player's hand and into the
        // server player's hand.
        TestServer.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HANDBOOK.get()));
        // A right-click into the air: the book's use on the client, then on the server, which keeps the book.
        assertTrue(mc.gameMode.useItem(player, InteractionHand.MAIN_HAND).consumesAction());
        assertInstanceOf(WikiScreen.class, mc.screen);
        assertTrue(TestServer.player().getMainHandItem().is(ModItems.HANDBOOK.get()));
        // The server hand is emptied again so the book does not stay with the shared server
        // player.
        TestServer.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);

        // With the handbook open, H closes it at once, without a tick.
        Gui.key(GLFW.GLFW_KEY_H);
        assertNull(mc.screen, "H closes the open handbook");
        Gui.key(GLFW.GLFW_KEY_H);
        TestServer.tick(1);
        assertInstanceOf(WikiScreen.class, mc.screen, "H opens it on the next client tick");
        Gui.key(GLFW.GLFW_KEY_ESCAPE);
        assertNull(mc.screen);
        // The client hand is emptied too, so later tests start without the book.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    /** Job 34: a chapter button shows that chapter, and the handbook opens again on it. */
    @Test
    void chapterButtonsAndLastChapterKept() {
        Minecraft mc = Minecraft.getInstance();
        Gui.key(GLFW.GLFW_KEY_H);
        TestServer.tick(1);
        // Buttons are found by their label.
        Gui.press(mc.screen, "Erste Schritte");
        int[] first = pixels(Gui.render(mc.screen));
        Gui.press(mc.screen, "Einstellungen");
        int[] settings = pixels(Gui.render(mc.screen));
        assertFalse(Arrays.equals(first, settings), "another chapter draws other content");
        Gui.key(GLFW.GLFW_KEY_H);
        // The first H closes the screen and the second requests it again; it opens after the tick
        // and must match the settings chapter.
        Gui.key(GLFW.GLFW_KEY_H);
        TestServer.tick(1);
        assertArrayEquals(settings, pixels(Gui.render(mc.screen)), "reopened on the last chapter");
    }

    /** Job 34: the handbook's panel edge keeps its colour, with no second darkening drawn over it. */
    @Test
    void panelIsDrawnOverTheBackground() {
        Minecraft mc = Minecraft.getInstance();
        Gui.key(GLFW.GLFW_KEY_H);
        TestServer.tick(1);
        // The panel is the screen minus a 40-unit margin, capped at 440 wide and 280 high.
        int panelW = Math.min(mc.screen.width - 40, 440);
        int panelH = Math.min(mc.screen.height - 40, 280);
        BufferedImage image = Gui.render(mc.screen);
        // Screen coordinates are doubled to index the image; for a 480-wide screen, panelW is 440,
        // the left edge is (480 - 440) / 2 = 20, and the image column is 40.
        assertEquals(QuantumTheme.PANEL_EDGE, image.getRGB((mc.screen.width - panelW) / 2 * 2, (mc.screen.height / 2) * 2));
    }
}
