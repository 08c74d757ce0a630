// Stand-in for Minecraft's net.minecraft.world.item.component.CustomData (the real one cannot be had here): only what the mod calls.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** A free compound tag on a stack; kept as a copy, so it cannot change from outside. */
public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    public static final Codec<CustomData> CODEC = Codec.of(
            d -> NbtOps.INSTANCE.toJava(d.tag), o -> of((CompoundTag) NbtOps.INSTANCE.fromJava(o)));
    public static final StreamCodec<ByteBuf, CustomData> STREAM_CODEC = StreamCodec.of(
            (buf, d) -> FriendlyByteBuf.writeNbt(buf, d.tag), buf -> of((CompoundTag) FriendlyByteBuf.readNbt(buf)));

    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }

    public boolean isEmpty() {
        return tag.isEmpty();
    }

    public boolean contains(String key) {
        return tag.contains(key);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CustomData d && d.tag.equals(tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }
}
