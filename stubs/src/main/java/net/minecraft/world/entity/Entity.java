// Stand-in for Minecraft's net.minecraft.world.entity.Entity (the real one cannot be had here): only what the mod calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Something with a position in a level. */
public abstract class Entity {
    private Level level;
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private boolean removed;
    protected UUID uuid = UUID.randomUUID();

    protected Entity(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public net.minecraft.server.MinecraftServer getServer() {
        return level == null ? null : level.getServer();
    }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public double distanceToSqr(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    public void setDeltaMovement(double dx, double dy, double dz) {
        this.deltaMovement = new Vec3(dx, dy, dz);
    }

    public void setDeltaMovement(Vec3 v) {
        this.deltaMovement = v;
    }

    /** The horizontal way the entity looks (yaw 0 = south, 90 = west). */
    public Direction getDirection() {
        return Direction.from2DDataValue((int) Math.floor(yRot / 90.0 + 0.5) & 3);
    }

    public UUID getUUID() {
        return uuid;
    }

    /**
     * Gives the class's simple name; Minecraft gives the custom name if one is set, else the
     * entity type's name.
     */
    public Component getName() {
        return Component.literal(getClass().getSimpleName());
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
        if (level != null) level.removeEntity(this);
    }

    /**
     * Does nothing here; Minecraft's Entity.tick runs the base tick.
     */
    public void tick() {
    }
}
