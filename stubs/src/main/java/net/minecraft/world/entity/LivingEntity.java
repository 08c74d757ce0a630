// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity (the real one cannot be had here): only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(Level level) {
        super(level);
    }
}
