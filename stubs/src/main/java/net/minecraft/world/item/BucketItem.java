// Stand-in for Minecraft's net.minecraft.world.item.BucketItem (the real one cannot be had here): a bucket and the fluid it holds.
package net.minecraft.world.item;

import net.minecraft.world.level.material.Fluid;

public class BucketItem extends Item {
    private final Fluid content;

    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
    }

    public Fluid getContent() {
        return content;
    }
}
