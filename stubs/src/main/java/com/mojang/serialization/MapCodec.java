// Stand-in for Mojang's com.mojang.serialization.MapCodec (the real one cannot be had here): only what the mod calls.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

/** Reads and writes a value as entries of a map. */
public abstract class MapCodec<A> {
    public abstract void encode(A value, Map<String, Object> into);

    public abstract A decode(Map<String, Object> from);

    public static <A> MapCodec<A> of(BiConsumer<A, Map<String, Object>> encoder, Function<Map<String, Object>, A> decoder) {
        return new MapCodec<>() {
            @Override
            public void encode(A value, Map<String, Object> into) {
                encoder.accept(value, into);
            }

            @Override
            public A decode(Map<String, Object> from) {
                return decoder.apply(from);
            }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(getter, this);
    }

    public Codec<A> codec() {
        return Codec.of(value -> {
            Map<String, Object> map = new LinkedHashMap<>();
            encode(value, map);
            return map;
        }, d -> decode(Codec.asMap(d)));
    }
}
