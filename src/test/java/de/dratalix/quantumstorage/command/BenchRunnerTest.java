package de.dratalix.quantumstorage.command;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dratalix.quantumstorage.TestServer;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.Test;

/** Job 40: the mod's own self-test, run through /qsbench setup as an operator would, reports nothing wrong. */
class BenchRunnerTest {
    @Test
    void selfTestHasNoWrongLine() {
        ServerLevel level = TestServer.level();
        List<String> lines = BenchRunner.setup(level, level.getSharedSpawnPos().above(6).offset(0, 0, 4000), 50, 2, 20);
        assertTrue(lines.stream().anyMatch(l -> l.contains("(richtig)")));
        assertFalse(lines.stream().anyMatch(l -> l.contains("falsch")), String.join("\n", lines));
        assertFalse(BenchRunner.measure(level, 20).stream().anyMatch(l -> l.contains("falsch")));
        BenchRunner.clear(level);
    }
}
