// Stand-in for Mojang's com.mojang.serialization.codecs.RecordCodecBuilder (the real one cannot be had here): only what the mod calls.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/** One field of a record codec: how to get it from the record and how to code it. */
public final class RecordCodecBuilder<O, F> {
    final Function<O, F> getter;
    final MapCodec<F> codec;

    public RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).codec;
    }

    private static <O> RecordCodecBuilder<O, O> record(MapCodec<O> codec) {
        return new RecordCodecBuilder<>(o -> o, codec);
    }

    private static <O, F> void put(RecordCodecBuilder<O, F> field, O value, Map<String, Object> map) {
        field.codec.encode(field.getter.apply(value), map);
    }

    /**
     * Only groups of two or three fields exist here; DFU's Instance groups up to sixteen.
     */
    public static final class Instance<O> {
        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new P2<>(f1, f2);
        }

        public <F1, F2, F3> P3<O, F1, F2, F3> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
                                                    RecordCodecBuilder<O, F3> f3) {
            return new P3<>(f1, f2, f3);
        }
    }

    public record P2<O, F1, F2>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, BiFunction<F1, F2, O> constructor) {
            // A field that fails to decode throws and stops the rest, so only its message is
            // reported; DFU joins the errors of all failing fields.
            return record(MapCodec.of((value, map) -> { put(f1, value, map); put(f2, value, map); },
                    map -> constructor.apply(f1.codec.decode(map), f2.codec.decode(map))));
        }
    }

    public record P3<O, F1, F2, F3>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
                                    RecordCodecBuilder<O, F3> f3) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function3<F1, F2, F3, O> constructor) {
            return record(MapCodec.of((value, map) -> { put(f1, value, map); put(f2, value, map); put(f3, value, map); },
                    map -> constructor.apply(f1.codec.decode(map), f2.codec.decode(map), f3.codec.decode(map))));
        }
    }

    public interface Function3<A, B, C, R> {
        R apply(A a, B b, C c);
    }
}
