// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf (the real one cannot be had here): only what the mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

import java.nio.charset.StandardCharsets;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A netty buffer (a view on the one it wraps) with the game's own formats. */
@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    /**
     * As a DuplicatedByteBuf this view keeps its own reader and writer indices, apart from the
     * source's; the game's buffer delegates every call to the source, indices included.
     */
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    /** Seven bits a byte, lowest first. */
    public static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    public static int readVarInt(ByteBuf buf) {
        int value = 0, shift = 0;
        byte b;
        do {
            b = buf.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new IllegalStateException("VarInt too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    public static void writeVarLong(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
    }

    public static long readVarLong(ByteBuf buf) {
        long value = 0;
        int shift = 0;
        byte b;
        do {
            b = buf.readByte();
            value |= (long) (b & 0x7F) << shift;
            shift += 7;
            if (shift > 70) throw new IllegalStateException("VarLong too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    public static void writeUtf(ByteBuf buf, String s) {
        writeUtf(buf, s, 32767);
    }

    public static void writeUtf(ByteBuf buf, String s, int maxLength) {
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    public static String readUtf(ByteBuf buf) {
        return readUtf(buf, 32767);
    }

    public static String readUtf(ByteBuf buf, int maxLength) {
        // This stub allocates and reads whatever byte length arrives and only then checks the
        // character count, unlike the game, which rejects a length above three times maxLength
        // before reading.
        int length = readVarInt(buf);
        byte[] bytes = new byte[length];
        buf.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalStateException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        return s;
    }

    public static void writeBlockPos(ByteBuf buf, BlockPos pos) {
        buf.writeLong(pos.asLong());
    }

    public static BlockPos readBlockPos(ByteBuf buf) {
        return BlockPos.of(buf.readLong());
    }

    /** A tag in a plain binary form: its type, then its payload. */
    public static void writeNbt(ByteBuf buf, Tag tag) {
        // A null tag throws here, while the game's writeNbt accepts null and writes an end tag.
        buf.writeByte(tag.getId());
        NbtOps.INSTANCE.writePayload(buf, tag);
    }

    public static Tag readNbt(ByteBuf buf) {
        return NbtOps.INSTANCE.readPayload(buf, buf.readByte());
    }

    public FriendlyByteBuf writeVarInt(int value) {
        writeVarInt(this, value);
        return this;
    }

    public int readVarInt() {
        return readVarInt(this);
    }

    public FriendlyByteBuf writeVarLong(long value) {
        writeVarLong(this, value);
        return this;
    }

    public long readVarLong() {
        return readVarLong(this);
    }

    public FriendlyByteBuf writeUtf(String s) {
        writeUtf(this, s);
        return this;
    }

    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        writeUtf(this, s, maxLength);
        return this;
    }

    public String readUtf() {
        return readUtf(this);
    }

    public String readUtf(int maxLength) {
        return readUtf(this, maxLength);
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        writeBlockPos(this, pos);
        return this;
    }

    public BlockPos readBlockPos() {
        return readBlockPos(this);
    }

    public void writeResourceLocation(ResourceLocation id) {
        writeUtf(id.toString());
    }

    public ResourceLocation readResourceLocation() {
        return ResourceLocation.parse(readUtf());
    }

    public void writeResourceKey(ResourceKey<?> key) {
        writeResourceLocation(key.location());
    }

    public <T> ResourceKey<T> readResourceKey(ResourceKey<? extends Registry<T>> registry) {
        return ResourceKey.create(registry, readResourceLocation());
    }
}
