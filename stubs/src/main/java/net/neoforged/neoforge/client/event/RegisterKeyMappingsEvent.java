// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent (the real one cannot be had here): only what the mod calls.
package net.neoforged.neoforge.client.event;

import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.neoforged.bus.api.Event;

/** Mod-bus event for adding key mappings to the options (the controls list); the host reads options.keyMappings. */
public class RegisterKeyMappingsEvent extends Event {
    private final Options options;

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    public void register(KeyMapping key) {
        KeyMapping[] grown = Arrays.copyOf(options.keyMappings, options.keyMappings.length + 1);
        grown[grown.length - 1] = key;
        options.keyMappings = grown;
    }
}
