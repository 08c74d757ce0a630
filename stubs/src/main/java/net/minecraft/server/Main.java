// Stand-in for Minecraft's server start (net.minecraft.server.Main; the real one cannot be had here): loads the mod and data, starts the server, ticks it and reads console commands.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameType;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/** The server side of the host: what a dedicated server does around the mod, and no more. */
public final class Main {
    private static final String STOP = "stop";

    private Main() {}

    /**
     * Loads the mod, the data and the SERVER config (written with its defaults when absent), reads
     * the game folder's server.properties and ops.json, makes the server and posts its start events.
     */
    public static MinecraftServer startServer() {
        ModContainer mod = ModLoader.loadMods();
        ReloadableServerResources data = ReloadableServerResources.load();
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent());
        Path gameDir = FMLPaths.GAMEDIR.get();
        MinecraftServer server;
        try {
            for (ModConfig config : mod.getConfigs()) {
                if (config.getType() == ModConfig.Type.SERVER) config.load(gameDir.resolve("serverconfig").resolve(config.getFileName()));
            }
            server = new MinecraftServer(data.registryAccess(), data.getRecipeManager(), data.overworldFeatures(),
                    gameMode(gameDir.resolve("server.properties")), ops(gameDir.resolve("ops.json")));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read the game folder " + gameDir, e);
        }
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return server;
    }

    /** The game mode players join with: "gamemode" in server.properties, survival without it. */
    private static GameType gameMode(Path file) throws IOException {
        Properties properties = new Properties();
        if (Files.exists(file)) {
            try (Reader in = Files.newBufferedReader(file)) {
                properties.load(in);
            }
        }
        return GameType.byName(properties.getProperty("gamemode", "").strip(), GameType.SURVIVAL);
    }

    /** The operators that ops.json lists (entries with uuid, name and level; level 4 when absent), by id. */
    private static Map<UUID, Integer> ops(Path file) throws IOException {
        Map<UUID, Integer> ops = new HashMap<>();
        if (!Files.exists(file)) return ops;
        for (JsonElement entry : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) {
            JsonObject op = entry.getAsJsonObject();
            ops.put(UUID.fromString(op.get("uuid").getAsString()), op.has("level") ? op.get("level").getAsInt() : 4);
        }
        return ops;
    }

    /** Unloads the levels, as a stopping server does. */
    public static void stopServer(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
    }

    /** Ticks 20 times a second; each console line is run as a command of an operator, until "stop" or the end of input. */
    public static void main(String[] args) throws InterruptedException {
        MinecraftServer server = startServer();
        BlockingDeque<String> lines = new LinkedBlockingDeque<>();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
            } catch (IOException ignored) {
                // A closed console ends the input like its end does.
            }
            lines.add(STOP);
        }, "Server console handler");
        console.setDaemon(true);
        console.start();
        CommandSourceStack operator = server.createCommandSourceStack();
        long next = System.nanoTime();
        while (server.isRunning()) {
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                if (line.isBlank()) continue;
                if (line.strip().equals(STOP)) {
                    server.halt(false);
                    break;
                }
                server.getCommands().performPrefixedCommand(operator, line.strip());
            }
            if (!server.isRunning()) break;
            server.tickServer();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                String line = lines.poll(wait, TimeUnit.NANOSECONDS);
                if (line != null) lines.addFirst(line);
            } else {
                next = System.nanoTime();
            }
        }
        stopServer(server);
        System.out.println("Stopping server");
    }
}
