// Stand-in for NeoForge's net.neoforged.neoforge.common.NeoForge (the real one cannot be had here): only what the mod calls.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    private NeoForge() {}

    /** The game bus: world, tick, command and tag events. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
