// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SoundInstance (the real one cannot be had here): only what the stand-in's sound manager keeps.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound to play: which sound event, how loud and how high. */
public interface SoundInstance {
    ResourceLocation getLocation();

    float getVolume();

    float getPitch();
}
