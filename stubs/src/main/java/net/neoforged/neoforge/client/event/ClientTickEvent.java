// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ClientTickEvent (the real one cannot be had here): only what the mod listens to.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Game-bus events before (Pre) and after (Post) each client tick; Minecraft.tick() posts them. */
public abstract class ClientTickEvent extends Event {

    protected ClientTickEvent() {
    }

    public static class Pre extends ClientTickEvent {
        public Pre() {
        }
    }

    public static class Post extends ClientTickEvent {
        public Post() {
        }
    }
}
