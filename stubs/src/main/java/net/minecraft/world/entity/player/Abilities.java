// Stand-in for Minecraft's net.minecraft.world.entity.player.Abilities (the real one cannot be had here): what the game mode sets.
package net.minecraft.world.entity.player;

public class Abilities {
    /** Creative: placing takes nothing from the hand. */
    public boolean instabuild;
    public boolean mayBuild = true;
}
