// Stand-in for Minecraft's net.minecraft.nbt.NbtOps (the real one cannot be had here): only what the mod calls.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;

/** Saved data tags to plain Java values and back. */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}

    @Override
    public Tag fromJava(Object value) {
        if (value instanceof Map<?, ?> map) {
            CompoundTag tag = new CompoundTag();
            map.forEach((k, v) -> tag.put((String) k, fromJava(v)));
            return tag;
        }
        if (value instanceof List<?> list) {
            ListTag tag = new ListTag();
            for (Object o : list) tag.add(fromJava(o));
            return tag;
        }
        if (value instanceof Boolean b) return new ValueTag((byte) (b ? 1 : 0));
        return new ValueTag(value);
    }

    @Override
    public Object toJava(Tag value) {
        if (value instanceof CompoundTag c) {
            Map<String, Object> map = new LinkedHashMap<>();
            c.tags.forEach((k, v) -> map.put(k, toJava(v)));
            return map;
        }
        if (value instanceof ListTag l) {
            List<Object> list = new ArrayList<>();
            for (Tag t : l) list.add(toJava(t));
            return list;
        }
        return ((ValueTag) value).value;
    }

    /** The payload of a tag, for the binary form that FriendlyByteBuf.writeNbt starts with the type. */
    public void writePayload(ByteBuf buf, Tag tag) {
        if (tag instanceof CompoundTag c) {
            c.tags.forEach((k, v) -> {
                buf.writeByte(v.getId());
                // Names and strings go through FriendlyByteBuf.writeUtf, not the
                // unsigned-short-prefixed modified UTF-8 of the game's NBT format, so these bytes
                // differ from the game's.
                FriendlyByteBuf.writeUtf(buf, k);
                writePayload(buf, v);
            });
            buf.writeByte(0);
        } else if (tag instanceof ListTag l) {
            buf.writeByte(l.getElementType());
            // The length is a VarInt here; the game's NBT format writes it as a four-byte int.
            FriendlyByteBuf.writeVarInt(buf, l.size());
            for (Tag t : l) writePayload(buf, t);
        } else {
            Object v = ((ValueTag) tag).value;
            switch (tag.getId()) {
                case Tag.TAG_BYTE -> buf.writeByte((Byte) v);
                case Tag.TAG_SHORT -> buf.writeShort((Short) v);
                case Tag.TAG_INT -> buf.writeInt((Integer) v);
                case Tag.TAG_LONG -> buf.writeLong((Long) v);
                case Tag.TAG_FLOAT -> buf.writeFloat((Float) v);
                case Tag.TAG_DOUBLE -> buf.writeDouble((Double) v);
                case Tag.TAG_STRING -> FriendlyByteBuf.writeUtf(buf, (String) v);
                case Tag.TAG_BYTE_ARRAY -> { byte[] a = (byte[]) v; buf.writeInt(a.length); buf.writeBytes(a); }
                case Tag.TAG_INT_ARRAY -> { int[] a = (int[]) v; buf.writeInt(a.length); for (int i : a) buf.writeInt(i); }
                default -> { long[] a = (long[]) v; buf.writeInt(a.length); for (long i : a) buf.writeLong(i); }
            }
        }
    }

    /**
     * Reads what writePayload writes; no byte or depth limit is applied, unlike the game's reader,
     * which charges an accounter and stops overly deep nesting.
     */
    public Tag readPayload(ByteBuf buf, byte type) {
        switch (type) {
            case Tag.TAG_COMPOUND -> {
                CompoundTag c = new CompoundTag();
                for (byte t = buf.readByte(); t != 0; t = buf.readByte()) c.put(FriendlyByteBuf.readUtf(buf), readPayload(buf, t));
                return c;
            }
            case Tag.TAG_LIST -> {
                byte t = buf.readByte();
                ListTag l = new ListTag();
                for (int i = FriendlyByteBuf.readVarInt(buf); i > 0; i--) l.add(readPayload(buf, t));
                return l;
            }
            case Tag.TAG_BYTE -> { return new ValueTag(buf.readByte()); }
            case Tag.TAG_SHORT -> { return new ValueTag(buf.readShort()); }
            case Tag.TAG_INT -> { return new ValueTag(buf.readInt()); }
            case Tag.TAG_LONG -> { return new ValueTag(buf.readLong()); }
            case Tag.TAG_FLOAT -> { return new ValueTag(buf.readFloat()); }
            case Tag.TAG_DOUBLE -> { return new ValueTag(buf.readDouble()); }
            case Tag.TAG_STRING -> { return new ValueTag(FriendlyByteBuf.readUtf(buf)); }
            case Tag.TAG_BYTE_ARRAY -> { byte[] a = new byte[buf.readInt()]; buf.readBytes(a); return new ValueTag(a); }
            case Tag.TAG_INT_ARRAY -> { int[] a = new int[buf.readInt()]; for (int i = 0; i < a.length; i++) a[i] = buf.readInt(); return new ValueTag(a); }
            default -> { long[] a = new long[buf.readInt()]; for (int i = 0; i < a.length; i++) a[i] = buf.readLong(); return new ValueTag(a); }
        }
    }
}
