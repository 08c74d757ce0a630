// Stand-in for Minecraft's number, string and array tags (the real ones cannot be had here): one class holds a single value.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.Objects;

/** A tag with one plain value: a number, a string, or an array of bytes, ints or longs. */
public final class ValueTag implements Tag {
    final Object value;
    private final byte id;

    ValueTag(Object value) {
        this.value = value;
        this.id = idOf(value);
    }

    private static byte idOf(Object v) {
        if (v instanceof Byte) return TAG_BYTE;
        if (v instanceof Short) return TAG_SHORT;
        if (v instanceof Integer) return TAG_INT;
        if (v instanceof Long) return TAG_LONG;
        if (v instanceof Float) return TAG_FLOAT;
        if (v instanceof Double) return TAG_DOUBLE;
        if (v instanceof byte[]) return TAG_BYTE_ARRAY;
        if (v instanceof String) return TAG_STRING;
        if (v instanceof int[]) return TAG_INT_ARRAY;
        if (v instanceof long[]) return TAG_LONG_ARRAY;
        throw new IllegalArgumentException("Not a tag value: " + v);
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public Tag copy() {
        if (value instanceof byte[] b) return new ValueTag(b.clone());
        if (value instanceof int[] i) return new ValueTag(i.clone());
        if (value instanceof long[] l) return new ValueTag(l.clone());
        return this;
    }

    @Override
    public String getAsString() {
        if (value instanceof byte[] b) return Arrays.toString(b);
        if (value instanceof int[] i) return Arrays.toString(i);
        if (value instanceof long[] l) return Arrays.toString(l);
        return String.valueOf(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValueTag t && Objects.deepEquals(t.value, value);
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(new Object[] {value});
    }

    @Override
    public String toString() {
        return value instanceof String s ? '"' + s + '"' : getAsString();
    }
}
