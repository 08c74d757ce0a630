/*
 * Checks the machine screens from both sides: each block is placed, its screen opened at that
 * position, and then buttons, ghost places and slot clicks are driven through the Gui helpers.
 * Server state is read from the block entity after one tick and client state from the menu and
 * widget labels. The render test draws every screen to a PNG under target/screens and counts
 * pixels in the theme's frame and accent colours. Every test ends by closing the screen and
 * clearing the player's inventory.
 */
package de.dratalix.quantumstorage.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dratalix.quantumstorage.Gui;
import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.block.entity.BusBlockEntity;
import de.dratalix.quantumstorage.block.entity.InterfaceBlockEntity;
import de.dratalix.quantumstorage.block.entity.IoPortBlockEntity;
import de.dratalix.quantumstorage.block.entity.LevelEmitterBlockEntity;
import de.dratalix.quantumstorage.block.entity.SecurityTerminalBlockEntity;
import de.dratalix.quantumstorage.block.entity.SmelterBlockEntity;
import de.dratalix.quantumstorage.client.QuantumTheme;
import de.dratalix.quantumstorage.init.ModBlocks;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MachineScreensTest {
    @AfterEach
    void closeScreen() {
        Gui.close();
        TestServer.player().getInventory().clearContent();
    }

    private static <T> T placeAndOpen(BlockPos pos, Supplier<? extends Block> block, Class<T> screen) {
        TestServer.level().setBlock(pos, block.get().defaultBlockState(), 3);
        // assertInstanceOf both checks and casts, so a different screen type fails the test here
        // instead of causing a cast error later.
        return assertInstanceOf(screen, Gui.open(pos));
    }

    /** How many pixels of the image have this colour (alpha ignored). */
    private static int pixels(BufferedImage image, int rgb) {
        int n = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // Both sides are masked to the low 24 bits, so alpha is ignored and only exact RGB
                // matches count, e.g. 0xFF2A2A2A matches 0x002A2A2A.
                if ((image.getRGB(x, y) & 0xFFFFFF) == (rgb & 0xFFFFFF)) n++;
            }
        }
        return n;
    }

    /** Job 35: every machine screen opens from its block by right-click and draws its panel into a PNG. */
    @Test
    void everyMachineScreenOpensAndRenders() throws Exception {
        TestServer.get();
        // LinkedHashMap keeps insertion order, so blocks are placed and rendered in the order
        // listed here.
        Map<Supplier<? extends Block>, Class<?>> screens = new LinkedHashMap<>();
        screens.put(ModBlocks.EXPORT_BUS_T3, BusScreen.class);
        screens.put(ModBlocks.BURNER_T1, BurnerScreen.class);
        screens.put(ModBlocks.QUANTUM_SMELTER_T1, SmelterScreen.class);
        screens.put(ModBlocks.QUANTUM_PRESS_T1, PressScreen.class);
        screens.put(ModBlocks.IO_PORT, IoPortScreen.class);
        screens.put(ModBlocks.CELL_WORKBENCH, CellWorkbenchScreen.class);
        screens.put(ModBlocks.INTERFACE, InterfaceScreen.class);
        screens.put(ModBlocks.SECURITY_TERMINAL, SecurityScreen.class);
        screens.put(ModBlocks.LEVEL_EMITTER, LevelEmitterScreen.class);
        screens.put(ModBlocks.PATTERN_PROVIDER, PatternProviderScreen.class);
        screens.put(ModBlocks.PATTERN_ENCODER, PatternEncoderScreen.class);
        File dir = new File("target/screens");
        // The return value is not checked; a directory that already exists is fine for the writes
        // below.
        dir.mkdirs();
        BlockPos pos = TestServer.area();
        for (Map.Entry<Supplier<? extends Block>, Class<?>> e : screens.entrySet()) {
            // Each block is placed 3 blocks east of the previous one, the first 3 east of the test
            // area.
            pos = pos.east(3);
            // The cast is needed because the map values are typed as Class<?>.
            Screen screen = (Screen) placeAndOpen(pos, e.getKey(), e.getValue());
            BufferedImage image = Gui.render(screen);
            String name = e.getValue().getSimpleName();
            // ImageIO.write returns false when no writer for the format is found, which fails the
            // test.
            assertTrue(ImageIO.write(image, "png", new File(dir, name + ".png")));
            // The panel's frame and the accent of its title are there (at GUI scale 2).
            assertTrue(pixels(image, QuantumTheme.PANEL_EDGE) > 1000, name + " panel");
            assertTrue(pixels(image, QuantumTheme.ACCENT) > 50, name + " title");
            // The screen is closed before the next block is opened, as the after-each hook only
            // runs once per test.
            Gui.close();
        }
    }

    /** Job 35: the bus buttons cycle side, redstone mode and (storage bus) priority on the server. */
    @Test
    void busButtonsChangeTheBus() {
        BlockPos pos = TestServer.area();
        BusScreen screen = placeAndOpen(pos, ModBlocks.STORAGE_BUS_T1, BusScreen.class);
        BusBlockEntity bus = (BusBlockEntity) TestServer.level().getBlockEntity(pos);
        Gui.press(screen, "SEITE");
        Gui.press(screen, "REDSTONE");
        Gui.press(screen, "VORRANG");
        // One tick is enough for all three button presses to reach the bus.
        TestServer.tick(1);
        assertEquals(1, bus.getTargetSide());
        assertEquals(1, bus.getRedstoneMode());
        assertEquals(1, bus.getPriority());
        // The labels are read from the client widgets and must already match the new server
        // values.
        assertEquals("REDSTONE: arbeitet nur MIT Redstone-Signal", Gui.widget(screen, "REDSTONE").getMessage().getString());
        assertEquals("VORRANG: frueh - wird frueher gefragt", Gui.widget(screen, "VORRANG").getMessage().getString());
        assertTrue(Gui.widget(screen, "SEITE").getMessage().getString().startsWith("SEITE: unten"));
    }

    /** Job 35: a bus filter place takes the item on the cursor (which stays there); a right-click with an empty hand clears it. */
    @Test
    void busFilterGhostSlot() {
        BlockPos pos = TestServer.area();
        BusScreen screen = placeAndOpen(pos, ModBlocks.IMPORT_BUS_T1, BusScreen.class);
        TestServer.player().getInventory().add(new ItemStack(Items.DIAMOND, 3));
        TestServer.tick(1);
        BusBlockEntity bus = (BusBlockEntity) TestServer.level().getBlockEntity(pos);
        // The search begins at menu slot 9, past the filter places, so it finds the diamonds in
        // the player's inventory.
        int diamonds = Gui.slotWith(screen, 9, Items.DIAMOND);
        Gui.clickSlot(screen, diamonds, 0);
        Gui.clickSlot(screen, 0, 0);
        // The diamonds go back to their slot; the filter keeps only a copy, as the count of 3
        // below confirms.
        Gui.clickSlot(screen, diamonds, 0);
        TestServer.tick(1);
        assertTrue(bus.filterAt(0).is(Items.DIAMOND));
        assertTrue(screen.getMenu().slots.get(0).getItem().is(Items.DIAMOND), "shown on the client");
        assertEquals(3, TestServer.player().getInventory().countItem(Items.DIAMOND));
        // Button 1 is a right-click, which with an empty hand clears the filter place.
        Gui.clickSlot(screen, 0, 1);
        TestServer.tick(1);
        assertTrue(bus.filterAt(0).isEmpty());
    }

    /** Job 35: the I/O port's direction button flips the port's mode and its label. */
    @Test
    void ioPortModeButton() {
        BlockPos pos = TestServer.area();
        IoPortScreen screen = placeAndOpen(pos, ModBlocks.IO_PORT, IoPortScreen.class);
        IoPortBlockEntity port = (IoPortBlockEntity) TestServer.level().getBlockEntity(pos);
        int before = port.getMode();
        Gui.press(screen, "RICHTUNG");
        TestServer.tick(1);
        // The mode flips between 0 and 1, so 1 - before is the other value whatever it started as.
        assertEquals(1 - before, port.getMode());
        // The expected label is built from modeName in upper case under the German locale.
        assertEquals("RICHTUNG: " + IoPortBlockEntity.modeName(port.getMode()).toUpperCase(java.util.Locale.GERMANY),
                Gui.widget(screen, "RICHTUNG").getMessage().getString());
    }

    /** Job 35: each security button toggles one guest right on the terminal. */
    @Test
    void securityButtonsToggleGuestRights() {
        BlockPos pos = TestServer.area();
        SecurityScreen screen = placeAndOpen(pos, ModBlocks.SECURITY_TERMINAL, SecurityScreen.class);
        SecurityTerminalBlockEntity terminal = (SecurityTerminalBlockEntity) TestServer.level().getBlockEntity(pos);
        Gui.press(screen, "ENTNEHMEN");
        Gui.press(screen, "EINSTELLEN");
        TestServer.tick(1);
        // The two presses leave the guest rights mask at 1 | 4 | 8, which is 13.
        assertEquals(1 | 4 | 8, terminal.getGastRechte());
        assertEquals("ENTNEHMEN: gesperrt", Gui.widget(screen, "ENTNEHMEN").getMessage().getString());
        assertEquals("EINSTELLEN: erlaubt", Gui.widget(screen, "EINSTELLEN").getMessage().getString());
    }

    /** Job 35: the level emitter's step buttons move the threshold (never below 1), the rule button flips the rule. */
    @Test
    void levelEmitterButtons() {
        BlockPos pos = TestServer.area();
        LevelEmitterScreen screen = placeAndOpen(pos, ModBlocks.LEVEL_EMITTER, LevelEmitterScreen.class);
        LevelEmitterBlockEntity emitter = (LevelEmitterBlockEntity) TestServer.level().getBlockEntity(pos);
        int start = emitter.getThreshold();
        Gui.press(screen, "+8");
        Gui.press(screen, "-1");
        TestServer.tick(1);
        // +8 then -1 gives start + 7 on the server, and the same value must reach the client menu.
        assertEquals(start + 7, emitter.getThreshold());
        assertEquals(start + 7, screen.getMenu().threshold(), "synced to the client");
        // Three -64 presses remove up to 192; the assertion below expects the threshold to stop at
        // 1 rather than go to zero or below.
        for (int i = 0; i < 3; i++) Gui.press(screen, "-64");
        Gui.press(screen, "REGEL");
        TestServer.tick(1);
        assertEquals(1, emitter.getThreshold());
        assertEquals(LevelEmitterBlockEntity.MODE_ATLEAST, emitter.getMode());
        assertEquals("REGEL: Signal, wenn GENUG da ist", Gui.widget(screen, "REGEL").getMessage().getString());
    }

    /** Job 35: an interface place takes the cursor stack's count as the target amount; an empty hand clears it. */
    @Test
    void interfaceGhostSetsTarget() {
        BlockPos pos = TestServer.area();
        InterfaceScreen screen = placeAndOpen(pos, ModBlocks.INTERFACE, InterfaceScreen.class);
        TestServer.player().getInventory().add(new ItemStack(Items.STONE, 16));
        TestServer.tick(1);
        InterfaceBlockEntity iface = (InterfaceBlockEntity) TestServer.level().getBlockEntity(pos);
        // The search starts at slot 18, so the stack is found among the player's slots rather than
        // the interface places.
        int stone = Gui.slotWith(screen, 18, Items.STONE);
        Gui.clickSlot(screen, stone, 0);
        Gui.clickSlot(screen, 2, 0);
        Gui.clickSlot(screen, stone, 0);
        TestServer.tick(1);
        // The place stores the full cursor count of 16 as its target amount.
        assertEquals(16, iface.getVorgabe().getItem(2).getCount());
        assertEquals(16, TestServer.player().getInventory().countItem(Items.STONE), "nothing taken from the player");
        // The stone was put back at the previous click, so this is an empty-hand click and clears
        // place 2.
        Gui.clickSlot(screen, 2, 0);
        TestServer.tick(1);
        assertEquals(0, iface.vorgabeSorten());
    }

    /** Job 35: dirt that the smelter's input refuses stays on the cursor on the client too, as on the server. */
    @Test
    void refusedClickIsPutRightOnTheClient() {
        BlockPos pos = TestServer.area();
        SmelterScreen screen = placeAndOpen(pos, ModBlocks.QUANTUM_SMELTER_T1, SmelterScreen.class);
        TestServer.player().getInventory().add(new ItemStack(Items.DIRT, 3));
        TestServer.tick(1);
        // Picks up the 3 dirt; the next click tries to drop it into the smelter's input slot 0.
        Gui.clickSlot(screen, Gui.slotWith(screen, 2, Items.DIRT), 0);
        Gui.clickSlot(screen, 0, 0);
        // No tick is needed: both the server input and the client's copy of it must already be
        // empty.
        assertTrue(((SmelterBlockEntity) TestServer.level().getBlockEntity(pos)).getContainer().getItem(0).isEmpty());
        assertTrue(screen.getMenu().slots.get(0).getItem().isEmpty(), "client input: " + screen.getMenu().slots.get(0).getItem());
        // The whole stack of 3 dirt stays on the client cursor, matching the server's refusal.
        assertTrue(screen.getMenu().getCarried().is(Items.DIRT) && screen.getMenu().getCarried().getCount() == 3);
    }
}
