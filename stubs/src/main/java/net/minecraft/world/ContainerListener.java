// Stand-in for Minecraft's net.minecraft.world.ContainerListener (the real one cannot be had here): only what the mod calls.
package net.minecraft.world;

@FunctionalInterface
public interface ContainerListener {
    void containerChanged(Container container);
}
