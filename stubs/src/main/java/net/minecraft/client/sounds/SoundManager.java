// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager (the real one cannot be had here): only what the mod and the stand-in's widgets call.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Plays sounds. There is no audio device here: it keeps the last sound played, which the host can read. */
public class SoundManager {
    private volatile SoundInstance lastPlayed;

    public SoundManager() {
    }

    public void play(SoundInstance sound) {
        lastPlayed = sound;
    }

    /** Stand-in only: the last sound played, or null. */
    public SoundInstance lastPlayed() {
        return lastPlayed;
    }
}
