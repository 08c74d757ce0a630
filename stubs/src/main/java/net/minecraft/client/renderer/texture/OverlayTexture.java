// Stand-in for Minecraft's net.minecraft.client.renderer.texture.OverlayTexture (the real one cannot be had here): only what the mod calls.
package net.minecraft.client.renderer.texture;

/** The hurt/flash overlay of entity rendering; blocks use none. */
public class OverlayTexture {
    /** The packed overlay coordinates of "no overlay" (u 0, v 10). */
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {
    }
}
