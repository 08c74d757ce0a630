// Stand-in for Minecraft's net.minecraft.core.GlobalPos (the real one cannot be had here): only what the mod calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** A position in a named dimension. */
public record GlobalPos(ResourceKey<Level> dimension, BlockPos pos) {
    private static final Codec<ResourceKey<Level>> DIMENSION_CODEC = ResourceLocation.CODEC.xmap(
            id -> ResourceKey.create(Registries.DIMENSION, id), ResourceKey::location);

    public static final Codec<GlobalPos> CODEC = RecordCodecBuilder.create(in -> in.group(
            DIMENSION_CODEC.fieldOf("dimension").forGetter(GlobalPos::dimension),
            BlockPos.CODEC.fieldOf("pos").forGetter(GlobalPos::pos)
    ).apply(in, GlobalPos::of));

    public static final StreamCodec<ByteBuf, GlobalPos> STREAM_CODEC = StreamCodec.of(
            (buf, g) -> {
                FriendlyByteBuf.writeUtf(buf, g.dimension().location().toString());
                FriendlyByteBuf.writeBlockPos(buf, g.pos());
            },
            buf -> of(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(FriendlyByteBuf.readUtf(buf))),
                    FriendlyByteBuf.readBlockPos(buf)));

    public static GlobalPos of(ResourceKey<Level> dimension, BlockPos pos) {
        return new GlobalPos(dimension, pos);
    }
}
