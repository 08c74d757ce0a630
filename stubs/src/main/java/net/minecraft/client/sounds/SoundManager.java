// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager (the real one cannot be had here): only what the mod and the stand-in's widgets call.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Plays sounds. There is no audio device here, so nothing is heard. */
public class SoundManager {
    public SoundManager() {
    }

    public void play(SoundInstance sound) {
    }
}
