// Stand-in for Minecraft's net.minecraft.world.level.block.DropExperienceBlock (the real one cannot be had here): only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.util.valueproviders.IntProvider;

/** A block (an ore) that gives experience when mined; the stand-in keeps the range only. */
public class DropExperienceBlock extends Block {
    private final IntProvider xpRange;

    public DropExperienceBlock(IntProvider xpRange, Properties properties) {
        super(properties);
        this.xpRange = xpRange;
    }

    public IntProvider xpRange() {
        return xpRange;
    }
}
