// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext (the real one cannot be had here): only what the mod calls.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

/** What a payload handler gets besides the payload: the player on this side. */
public interface IPayloadContext {
    Player player();

    /** Runs the work on the game thread; the stand-in has one thread, so it runs at once. */
    default CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
