// Stand-in for NeoForge's net.neoforged.neoforge.capabilities.ICapabilityProvider (the real one cannot be had here): only what the mod calls.
package net.neoforged.neoforge.capabilities;

@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    T getCapability(O object, C context);
}
