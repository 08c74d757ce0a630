// Stand-in for Minecraft's net.minecraft.client.Options (the real one cannot be had here): only what the stand-in's screens and key registration use.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

/** The client options: the key bindings. */
public class Options {
    /** Closes a container screen (E). */
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", GLFW.GLFW_KEY_E, "key.categories.inventory");

    /** Every key binding the controls list shows; RegisterKeyMappingsEvent adds the mods' ones. */
    public KeyMapping[] keyMappings = {keyInventory};

    public Options() {
    }
}
