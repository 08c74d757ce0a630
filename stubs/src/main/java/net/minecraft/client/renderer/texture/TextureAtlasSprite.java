// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlasSprite (the real one cannot be had here): only what the mod calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** A picture in a texture atlas. There are no textures here: it is only its atlas and name. */
public class TextureAtlasSprite {
    private final ResourceLocation atlasLocation;
    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation atlasLocation, ResourceLocation name) {
        this.atlasLocation = atlasLocation;
        this.name = name;
    }

    @Override
    public String toString() {
        return "TextureAtlasSprite[" + atlasLocation + " " + name + "]";
    }
}
