// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource (the real one cannot be had here): only what the mod calls.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;

/**
 * Where world rendering (block entity renderers) draws to. There is no GPU here: the stand-in's
 * {@link BufferSource} keeps a list of what was drawn, with the transform it was drawn with.
 */
public interface MultiBufferSource {

    /** Keeps every text and item drawn into it, in order. */
    class BufferSource implements MultiBufferSource {
        /** One draw: a text (item null) or an item (text null), with its colour and transform. */
        public record Drawn(String text, ItemStack item, ItemDisplayContext displayContext, float x, float y,
                            int color, Matrix4f pose) {
        }

        private final List<Drawn> drawn = new ArrayList<>();

        public BufferSource() {
        }

        /** Stand-in only: what was drawn so far. */
        public List<Drawn> drawn() {
            return Collections.unmodifiableList(drawn);
        }

        /** Stand-in only: called by Font.drawInBatch. */
        public void addText(String text, float x, float y, int color, Matrix4f pose) {
            drawn.add(new Drawn(text, null, null, x, y, color, new Matrix4f(pose)));
        }

        /** Stand-in only: called by ItemRenderer.renderStatic. */
        public void addItem(ItemStack stack, ItemDisplayContext context, Matrix4f pose) {
            drawn.add(new Drawn(null, stack.copy(), context, 0, 0, 0, new Matrix4f(pose)));
        }
    }
}
