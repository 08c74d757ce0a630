package de.dratalix.quantumstorage;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.LocalConnection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.FMLPaths;

/** Starts the host once per test run, the same way the start command does, with one client joined. */
public final class TestServer {
    /** The one operator (level 4) that the game folder's ops.json lists; the joined player is none. */
    public static final GameProfile OPERATOR = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Operator".getBytes(StandardCharsets.UTF_8)), "Operator");
    private static MinecraftServer server;
    private static LocalConnection client;
    private static final AtomicInteger AREAS = new AtomicInteger();

    private TestServer() {}

    public static synchronized MinecraftServer get() {
        if (server == null) {
            Path ops = FMLPaths.GAMEDIR.get().resolve("ops.json");
            try {
                Files.createDirectories(ops.getParent());
                Files.writeString(ops, "[{\"uuid\": \"" + OPERATOR.getId() + "\", \"name\": \"Operator\", \"level\": 4}]");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server = Main.startServer();
            client = new LocalConnection(server, "Tester");
        }
        return server;
    }

    public static ServerLevel level() {
        return get().overworld();
    }

    /** The joined client's player on the server (survival, no operator). */
    public static ServerPlayer player() {
        get();
        return client.serverPlayer();
    }

    public static LocalConnection client() {
        get();
        return client;
    }

    /** A free spot above the ground, 64 blocks away from every other test's spot. */
    public static BlockPos area() {
        return new BlockPos(AREAS.incrementAndGet() * 64, 70, -5000);
    }

    /** Server ticks (events, block entities, players) and client ticks. */
    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            get().tickServer();
            Minecraft.getInstance().tick();
        }
    }

    /** The player, standing in front of the face, right-clicks it with the stack in the main hand (empty for a bare hand). */
    public static InteractionResult useOn(ServerPlayer player, BlockPos pos, Direction face, ItemStack inHand) {
        Vec3 stand = Vec3.atCenterOf(pos.relative(face, 2));
        player.setPos(stand.x, stand.y, stand.z);
        if (player == client.serverPlayer()) Minecraft.getInstance().player.setPos(stand.x, stand.y, stand.z);
        player.setItemInHand(InteractionHand.MAIN_HAND, inHand);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
        return player.gameMode.useItemOn(player, player.level(), inHand, InteractionHand.MAIN_HAND, hit);
    }
}
