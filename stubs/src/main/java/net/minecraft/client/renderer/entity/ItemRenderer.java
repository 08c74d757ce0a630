// Stand-in for Minecraft's net.minecraft.client.renderer.entity.ItemRenderer (the real one cannot be had here): only what the mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Draws items in the world. There is no GPU: a MultiBufferSource.BufferSource keeps the item and its transform. */
public class ItemRenderer {

    public ItemRenderer() {
    }

    public void renderStatic(ItemStack stack, ItemDisplayContext displayContext, int combinedLight, int combinedOverlay,
                             PoseStack poseStack, MultiBufferSource bufferSource, Level level, int seed) {
        if (stack.isEmpty()) return;
        if (bufferSource instanceof MultiBufferSource.BufferSource recorder) {
            recorder.addItem(stack, displayContext, poseStack.last().pose());
        }
    }
}
