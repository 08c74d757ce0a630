// Stand-in for Minecraft's net.minecraft.server.MinecraftServer (the real one cannot be had here): what the mod calls, plus the tick.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The server: the overworld, the nether and the end, recipes, players, operators, the game mode
 * players join with, and commands, ticked by whoever runs it.
 */
public class MinecraftServer {
    private final RegistryAccess registryAccess;
    private final RecipeManager recipeManager;
    private final GameType defaultGameType;
    /** Operators' permission levels by player id. */
    private final Map<UUID, Integer> ops;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private volatile boolean running = true;

    /** The overworld's features (its ores) are placed in the overworld only. */
    public MinecraftServer(RegistryAccess registryAccess, RecipeManager recipeManager, List<PlacedFeature> overworldFeatures,
            GameType defaultGameType, Map<UUID, Integer> ops) {
        this.registryAccess = registryAccess;
        this.recipeManager = recipeManager;
        this.defaultGameType = defaultGameType;
        this.ops = ops;
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, DimensionType.OVERWORLD, overworldFeatures));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, DimensionType.NETHER, List.of()));
        levels.put(Level.END, new ServerLevel(this, Level.END, DimensionType.END, List.of()));
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public GameType getDefaultGameType() {
        return defaultGameType;
    }

    /** The player's operator level, 0 for one that ops.json does not list. */
    public int getProfilePermissions(GameProfile profile) {
        return ops.getOrDefault(profile.getId(), 0);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, overworld(), overworld().getSharedSpawnPos().getCenter(), 4, "Server", null,
                line -> System.out.println(line));
    }

    /** Asks the server to stop after the current tick. */
    public void halt(boolean waitForShutdown) {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /** One server tick: ServerTickEvent.Pre, every level, ServerTickEvent.Post. */
    public void tickServer() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : levels.values()) level.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
}
