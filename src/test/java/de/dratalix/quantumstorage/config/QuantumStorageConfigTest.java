/*
 * Tests the SERVER config file in the game folder's serverconfig directory: a test writes or
 * deletes the toml file, reloads every SERVER config from it, and then reads values through
 * QuantumStorageConfig and TierStats and watches a placed network react. A reload must follow each
 * file change, since values are only taken in when a config is loaded. Each test ends in a finally
 * block that deletes the file and reloads, so later tests run with the defaults again.
 */
package de.dratalix.quantumstorage.config;

import static org.junit.jupiter.api.Assertions.*;

import de.dratalix.quantumstorage.TestServer;
import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.block.entity.ControllerBlockEntity;
import de.dratalix.quantumstorage.init.ModBlocks;
import de.dratalix.quantumstorage.network.NetworkManager;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;

/** Job 3: the SERVER config file serverconfig/tq_storage-server.toml. */
class QuantumStorageConfigTest {

    private static Path file() {
        // Resolved on each call from the game directory, so writes, reads and reloads all use the
        // same path.
        return FMLPaths.GAMEDIR.get().resolve("serverconfig").resolve("tq_storage-server.toml");
    }

    /** Reads the SERVER config again from the game folder, as the host does before the server starts. */
    private static void reload() throws Exception {
        // Walks all configs of the loaded mods and loads only those of type SERVER from the one
        // file.
        for (ModConfig config : ModLoader.loadMods().getConfigs()) {
            if (config.getType() == ModConfig.Type.SERVER) config.load(file());
        }
    }

    /** Job 3: valid file values win, out-of-range or mistyped ones fall back to defaults, and the game follows them. */
    @Test
    void fileValuesRangesAndFallbacks() throws Exception {
        ServerLevel level = TestServer.level();
        BlockPos ctrl = TestServer.area();
        // Creating the parent folder first keeps writeString from failing when the serverconfig
        // directory does not exist yet.
        Files.createDirectories(file().getParent());
        // The file sets a valid silika count of 7, an out-of-range titanit count of 999, a text
        // value for voltit, a press yield of 0 and 2 devices for tier 1, turns energy off and
        // leaves quantit out; the trailing empty string ends the file with a newline.
        Files.writeString(file(), String.join("\n",
                "[energie]", "aktiv = false",
                "[erze]", "haeufigkeit_silika = 7", "haeufigkeit_titanit = 999", "haeufigkeit_voltit = \"viel\"",
                "[tiers.tier1]", "max_geraete = 2", "presse_ausbeute = 0", ""));
        try {
            reload();
            // The second argument is used only for names the config does not know, as the gold
            // case shows; known ores return their file value or default.
            assertEquals(7, QuantumStorageConfig.oreCount("silika", -1));
            assertEquals(6, QuantumStorageConfig.oreCount("titanit", -1), "out of range: default");
            assertEquals(3, QuantumStorageConfig.oreCount("voltit", -1), "not a number: default");
            assertEquals(2, QuantumStorageConfig.oreCount("quantit", -1), "absent: default");
            assertEquals(42, QuantumStorageConfig.oreCount("gold", 42), "unknown ore: fallback");
            assertEquals(3, QuantumStorageConfig.pressYield(1, -1), "out of range: default");
            assertEquals(77, QuantumStorageConfig.pressYield(9, 77), "unknown tier: fallback");
            assertEquals(2, TierStats.maxDevices(1));
            assertFalse(TierStats.energyEnabled());

            // With energy switched off an empty controller still runs its network.
            level.setBlock(ctrl, ModBlocks.CONTROLLER_T1.get().defaultBlockState(), 3);
            level.setBlock(ctrl.above(), ModBlocks.DRIVE_RACK_T1.get().defaultBlockState(), 3);
            TestServer.tick(1);
            ControllerBlockEntity controller = (ControllerBlockEntity) level.getBlockEntity(ctrl);
            // The controller holds no energy yet its network is online, which only works while
            // energy is disabled.
            assertEquals(0, controller.getEnergyStorage().getEnergyStored());
            assertTrue(NetworkManager.networkAt(level, ctrl).isOnline());
        } finally {
            // Runs even when an assertion fails, so a broken test cannot leave the edited file for
            // later tests.
            Files.deleteIfExists(file());
            reload();
        }
        // After the reload without a file every value is back at its default: energy on, 8 devices
        // for tier 1, silika count 12.
        assertTrue(TierStats.energyEnabled());
        assertEquals(8, TierStats.maxDevices(1));
        assertEquals(12, QuantumStorageConfig.oreCount("silika", -1));
        // One tick lets the network re-evaluate with energy required, so the still-empty
        // controller goes offline.
        TestServer.tick(1);
        assertFalse(NetworkManager.networkAt(level, ctrl).isOnline(), "energy back on: the empty controller stops");
    }

    /** Job 3: a start without the file writes it with every default and comment; a value edited there counts at the next start. */
    @Test
    void firstStartWritesTheCommentedFile() throws Exception {
        ServerLevel level = TestServer.level();
        BlockPos ctrl = TestServer.area();
        // Deleting and reloading makes the config write a fresh file with its defaults and
        // comments.
        Files.deleteIfExists(file());
        reload();
        String written = Files.readString(file());
        assertTrue(written.contains("#Braucht das Netzwerk Strom?") && written.contains("#Werte je Tier."), written);
        try {
            // String.replace changes every occurrence of that exact text in the written file.
            Files.writeString(file(), written.replace("max_geraete = 8", "max_geraete = 1"));
            reload();
            level.setBlock(ctrl, ModBlocks.CONTROLLER_T1.get().defaultBlockState(), 3);
            level.setBlock(ctrl.above(), ModBlocks.DRIVE_RACK_T1.get().defaultBlockState(), 3);
            // The drive rack and the terminal are two devices against the edited limit of one, so
            // the network must report overload after a tick.
            level.setBlock(ctrl.below(), ModBlocks.ACCESS_TERMINAL_T1.get().defaultBlockState(), 3);
            TestServer.tick(1);
            assertTrue(NetworkManager.networkAt(level, ctrl).isOverloaded(), "two devices on a controller for one");
        } finally {
            Files.deleteIfExists(file());
            reload();
        }
    }
}
