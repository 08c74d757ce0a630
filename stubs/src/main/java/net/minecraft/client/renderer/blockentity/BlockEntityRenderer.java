// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.BlockEntityRenderer (the real one cannot be had here): only what the mod calls.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Draws a block entity in the world, each frame, in block coordinates (0..1 is the block). */
public interface BlockEntityRenderer<T extends BlockEntity> {
    void render(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
                int packedLight, int packedOverlay);

    /** Up to how many blocks away it is drawn. */
    default int getViewDistance() {
        return 64;
    }
}
