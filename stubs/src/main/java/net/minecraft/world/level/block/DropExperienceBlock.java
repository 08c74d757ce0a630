// Stand-in for Minecraft's net.minecraft.world.level.block.DropExperienceBlock (the real one cannot be had here): only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.util.valueproviders.IntProvider;

/** A block (an ore) that gives experience when mined; the stand-in gives none. */
public class DropExperienceBlock extends Block {
    public DropExperienceBlock(IntProvider xpRange, Properties properties) {
        super(properties);
    }
}
