// Stand-in for Mojang's com.mojang.serialization.DynamicOps (the real one cannot be had here): only what the mod calls.
package com.mojang.serialization;

/**
 * One data format. Codecs of the stand-in work on plain Java values (Map, List, String, Number,
 * Boolean); an ops turns its format into those values and back.
 */
public interface DynamicOps<T> {
    T fromJava(Object value);

    Object toJava(T value);
}
