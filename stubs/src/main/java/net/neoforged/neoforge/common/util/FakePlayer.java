// Stand-in for NeoForge's net.neoforged.neoforge.common.util.FakePlayer (the real one cannot be had here): a server player that no client plays.
package net.neoforged.neoforge.common.util;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Used by machines and tests to act as a player; an operator only when ops.json lists its profile. */
public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile profile) {
        super(level.getServer(), level, profile);
    }
}
