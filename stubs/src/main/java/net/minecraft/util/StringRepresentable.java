// Stand-in for Minecraft's net.minecraft.util.StringRepresentable (the real one cannot be had here): only what the mod calls.
package net.minecraft.util;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

/** A value with a stable lower-case name. */
public interface StringRepresentable {
    String getSerializedName();

    /** A codec of an enum by its serialized names. */
    static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
        E[] all = values.get();
        return Codec.STRING.xmap(name -> {
            for (E e : all) if (e.getSerializedName().equals(name)) return e;
            throw new IllegalArgumentException("Unknown element name: " + name);
        }, StringRepresentable::getSerializedName);
    }
}
