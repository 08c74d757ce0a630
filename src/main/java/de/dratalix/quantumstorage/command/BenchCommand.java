/*
 * Registers the operator-only /qsbench command, whose four subcommands setup, run, info and clear
 * each hand the caller's level to BenchRunner and report the outcome as chat lines. Each line is
 * prefixed with a coloured Bench tag. Setup and run return a list of lines that send relays one by
 * one. Info returns a single line and clear returns a count, which their handlers format
 * themselves. Every handler returns 1 whatever BenchRunner reports.
 */
package de.dratalix.quantumstorage.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** {@code /qsbench}: Messwerkzeug fuer die Performance-Tests (siehe {@link BenchRunner}). */
public final class BenchCommand {

    private BenchCommand() {}

    public static void register(RegisterCommandsEvent event) {
        // Brigadier rejects out-of-range values before any handler runs, so BenchRunner only sees
        // kabel 1 to 20000, racks 1 to 500, sorten 1 to 50000 and ops 1 to 500000. Permission
        // level 2 or higher is required for the whole tree.
        event.getDispatcher().register(Commands.literal("qsbench")
                .requires(src -> src.hasPermission(2))
                .then(Commands.literal("setup")
                        .then(Commands.argument("kabel", IntegerArgumentType.integer(1, 20_000))
                                .then(Commands.argument("racks", IntegerArgumentType.integer(1, 500))
                                        .then(Commands.argument("sorten", IntegerArgumentType.integer(1, 50_000))
                                                .executes(BenchCommand::setup)))))
                .then(Commands.literal("run")
                        .then(Commands.argument("ops", IntegerArgumentType.integer(1, 500_000))
                                .executes(BenchCommand::run)))
                .then(Commands.literal("info").executes(BenchCommand::info))
                .then(Commands.literal("clear").executes(BenchCommand::clear)));
    }

    /**
     * Each line becomes its own chat message; the false flag keeps it from being broadcast to
     * other operators.
     */
    private static void send(CommandContext<CommandSourceStack> ctx, List<String> lines) {
        for (String line : lines) {
            ctx.getSource().sendSuccess(() -> Component.literal("§b[Bench]§r " + line), false);
        }
    }

    private static int setup(CommandContext<CommandSourceStack> ctx) {
        ServerLevel level = ctx.getSource().getLevel();
        // The source position is floored to a block and then raised two blocks, e.g. standing at
        // (10.7, 64.0, -3.2) gives base (10, 66, -4).
        BlockPos base = BlockPos.containing(ctx.getSource().getPosition()).above(2);
        send(ctx, BenchRunner.setup(level, base,
                IntegerArgumentType.getInteger(ctx, "kabel"),
                IntegerArgumentType.getInteger(ctx, "racks"),
                IntegerArgumentType.getInteger(ctx, "sorten")));
        // Success is reported to Brigadier even when BenchRunner's lines describe a failure.
        return 1;
    }

    private static int run(CommandContext<CommandSourceStack> ctx) {
        send(ctx, BenchRunner.measure(ctx.getSource().getLevel(),
                IntegerArgumentType.getInteger(ctx, "ops")));
        return 1;
    }

    private static int info(CommandContext<CommandSourceStack> ctx) {
        // Info yields a single line, so it is sent directly instead of through send.
        String line = BenchRunner.info(ctx.getSource().getLevel());
        ctx.getSource().sendSuccess(() -> Component.literal("§b[Bench]§r " + line), false);
        return 1;
    }

    private static int clear(CommandContext<CommandSourceStack> ctx) {
        // Only the number of removed blocks comes back, and it is formatted into the message here.
        int removed = BenchRunner.clear(ctx.getSource().getLevel());
        ctx.getSource().sendSuccess(() -> Component.literal("§b[Bench]§r " + removed + " Bloecke entfernt."), false);
        return 1;
    }
}
