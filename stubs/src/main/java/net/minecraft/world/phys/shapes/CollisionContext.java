// Stand-in for Minecraft's net.minecraft.world.phys.shapes.CollisionContext (the real one cannot be had here): only what the mod calls.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() {
        return new CollisionContext() {};
    }
}
