// Stand-in for NeoForge's net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions (the real one cannot be had here): only what the mod calls.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

/** How the client draws a fluid: its still texture and tint. Water and lava have NeoForge's vanilla values. */
public interface IClientFluidTypeExtensions {
    IClientFluidTypeExtensions DEFAULT = new IClientFluidTypeExtensions() {
    };

    /** The extensions of a fluid: water's, lava's, or the defaults (no texture, white tint). */
    static IClientFluidTypeExtensions of(Fluid fluid) {
        if (fluid == Fluids.WATER) return vanilla("block/water_still", 0xFF3F76E4);
        if (fluid == Fluids.LAVA) return vanilla("block/lava_still", 0xFFFFFFFF);
        return DEFAULT;
    }

    private static IClientFluidTypeExtensions vanilla(String stillTexture, int tint) {
        ResourceLocation texture = ResourceLocation.withDefaultNamespace(stillTexture);
        return new IClientFluidTypeExtensions() {
            @Override
            public ResourceLocation getStillTexture() {
                return texture;
            }

            @Override
            public int getTintColor() {
                return tint;
            }
        };
    }

    /** The still texture in the block atlas, or null. */
    default ResourceLocation getStillTexture() {
        return null;
    }

    default int getTintColor() {
        return 0xFFFFFFFF;
    }

    default ResourceLocation getStillTexture(FluidStack stack) {
        return getStillTexture();
    }

    default int getTintColor(FluidStack stack) {
        return getTintColor();
    }
}
