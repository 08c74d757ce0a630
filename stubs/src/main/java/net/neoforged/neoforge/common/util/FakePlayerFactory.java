// Stand-in for NeoForge's net.neoforged.neoforge.common.util.FakePlayerFactory (the real one cannot be had here): only what the mod calls.
package net.neoforged.neoforge.common.util;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

public final class FakePlayerFactory {
    private static final GameProfile MINECRAFT = new GameProfile(UUID.nameUUIDFromBytes("FakePlayer:[Minecraft]".getBytes(java.nio.charset.StandardCharsets.UTF_8)), "[Minecraft]");
    private static final Map<ServerLevel, FakePlayer> PLAYERS = new HashMap<>();

    private FakePlayerFactory() {}

    /** The level's one shared fake player. */
    public static FakePlayer getMinecraft(ServerLevel level) {
        return PLAYERS.computeIfAbsent(level, l -> new FakePlayer(l, MINECRAFT));
    }
}
