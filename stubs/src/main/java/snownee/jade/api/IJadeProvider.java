// Stand-in for Jade's snownee.jade.api.IJadeProvider (the real one cannot be had here): only what the mod implements.
package snownee.jade.api;

import net.minecraft.resources.ResourceLocation;

/** A provider, known by its id. */
public interface IJadeProvider {
    ResourceLocation getUid();
}
