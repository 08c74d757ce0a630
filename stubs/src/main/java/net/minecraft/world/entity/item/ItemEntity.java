// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity (the real one cannot be had here): only what the mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A stack lying in the world. It does not fall or merge; it goes away after five minutes. */
public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;

    private ItemStack item;
    private int pickupDelay;
    private int age;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(level);
        setPos(x, y, z);
        this.item = stack;
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(level, x, y, z, stack);
        setDeltaMovement(dx, dy, dz);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
    }

    public void setDefaultPickUpDelay() {
        pickupDelay = 10;
    }

    public void setPickUpDelay(int ticks) {
        pickupDelay = ticks;
    }

    @Override
    public void tick() {
        if (pickupDelay > 0) pickupDelay--;
        if (item.isEmpty() || ++age >= LIFETIME) discard();
    }
}
