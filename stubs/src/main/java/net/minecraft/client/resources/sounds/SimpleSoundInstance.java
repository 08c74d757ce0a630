// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SimpleSoundInstance (the real one cannot be had here): only what the mod and the stand-in's widgets call.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** A sound with fixed volume and pitch. */
public class SimpleSoundInstance implements SoundInstance {
    private final ResourceLocation location;
    private final SoundSource source;
    private final float volume;
    private final float pitch;

    public SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, float pitch) {
        this.location = location;
        this.source = source;
        this.volume = volume;
        this.pitch = pitch;
    }

    /** A user-interface sound (not placed in the world) at 25 % volume. */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        return forUI(sound, pitch, 0.25F);
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound.getLocation(), SoundSource.MASTER, volume, pitch);
    }

    @Override
    public ResourceLocation getLocation() {
        return location;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public float getPitch() {
        return pitch;
    }

    @Override
    public String toString() {
        return "SimpleSoundInstance[" + location + ", " + source + ", volume " + volume + ", pitch " + pitch + "]";
    }
}
