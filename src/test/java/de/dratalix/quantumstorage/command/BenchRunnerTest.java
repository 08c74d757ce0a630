/*
 * Sends /qsbench commands through the server's command dispatcher with a source that collects
 * every output line. The source is placed 4000 blocks from spawn and given a chosen permission
 * level. One test runs setup, info, run, a direct measure call, clear and info again, checking the
 * German result markers. The other checks the argument range and the operator requirement.
 */
package de.dratalix.quantumstorage.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dratalix.quantumstorage.TestServer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Job 40: /qsbench as an operator types it at the console, and its rights and range checks. */
class BenchRunnerTest {
    private static List<String> run(int permission, String command) {
        MinecraftServer server = TestServer.get();
        List<String> out = new ArrayList<>();
        // The source sits 4 blocks up and 4000 along z from the world spawn, which is where the
        // bench commands run.
        Vec3 at = Vec3.atCenterOf(server.overworld().getSharedSpawnPos().offset(0, 4, 4000));
        server.getCommands().performPrefixedCommand(
                new CommandSourceStack(server, server.overworld(), at, permission, "Test", null, out::add), command);
        return out;
    }

    @Test
    void selfTestThroughTheCommandHasNoWrongLine() {
        List<String> setup = run(4, "qsbench setup 50 2 20");
        // Setup must report at least one line marked "(richtig)".
        assertTrue(setup.stream().anyMatch(l -> l.contains("(richtig)")));
        // The idle cost comparisons ("Leerlauf: ... kostet hoechstens ...") compare wall-clock times of the machine
        // running the tests, not the mod's rules.
        assertFalse(setup.stream().anyMatch(l -> l.contains("falsch") && !(l.contains("Leerlauf: ") && l.contains("kostet hoechstens"))),
                String.join("\n", setup));
        // The first info line reports two racks, matching the second setup argument of 2.
        assertTrue(run(4, "qsbench info").get(0).contains("Racks: 2"));
        List<String> measured = run(4, "qsbench run 20");
        assertTrue(measured.stream().anyMatch(l -> l.contains("Einlagern: ")) && measured.stream().anyMatch(l -> l.contains("(richtig)")),
                String.join("\n", measured));
        assertFalse(measured.stream().anyMatch(l -> l.contains("falsch")), String.join("\n", measured));
        // QSBENCH=...,0 reaches measure without the command's range check.
        assertTrue(BenchRunner.measure(TestServer.get().overworld(), 0).stream().anyMatch(l -> l.contains("Einlagern: ")));
        assertTrue(run(4, "qsbench clear").get(0).contains("Bloecke entfernt"));
        // After clear, info asks for setup to be run first.
        assertTrue(run(4, "qsbench info").get(0).contains("Erst setup ausfuehren"));
    }

    @Test
    void rangeAndRightsAreChecked() {
        // The integer argument has a minimum of 1, so 0 is rejected before the command runs, and
        // the parse error is the only output.
        assertEquals(List.of("Integer must not be less than 1, found 0"), run(4, "qsbench setup 0 1 1"));
        // At permission level 0 the command is not visible, so the dispatcher reports it as
        // unknown.
        assertTrue(run(0, "qsbench info").get(0).startsWith("Unknown or incomplete command"));
    }
}
