// Stand-in for Minecraft's net.minecraft.world.inventory.DataSlot (the real one cannot be had here): only what the mod calls.
package net.minecraft.world.inventory;

/** An int that a menu keeps in step between server and client. */
public abstract class DataSlot {
    private int prevValue;

    public abstract int get();

    public abstract void set(int value);
}
