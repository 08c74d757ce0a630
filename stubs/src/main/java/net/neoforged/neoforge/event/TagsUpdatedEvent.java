// Stand-in for NeoForge's net.neoforged.neoforge.event.TagsUpdatedEvent (the real one cannot be had here): posted after tags are (re)bound.
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;

public class TagsUpdatedEvent extends Event {
}
