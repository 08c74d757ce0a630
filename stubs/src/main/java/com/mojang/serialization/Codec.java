// Stand-in for Mojang's com.mojang.serialization.Codec (the real one cannot be had here): only what the mod calls.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Turns values into plain Java data (Map, List, String, Number, Boolean) and back; a failed read
 * throws, which encodeStart and parse turn into an error result.
 */
public interface Codec<A> {
    Object write(A value);

    A read(Object data);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        try {
            return DataResult.success(ops.fromJava(write(value)));
        } catch (RuntimeException e) {
            return DataResult.error(String.valueOf(e.getMessage()));
        }
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            if (input == null) return DataResult.error("no input");
            return DataResult.success(read(ops.toJava(input)));
        } catch (RuntimeException e) {
            return DataResult.error(String.valueOf(e.getMessage()));
        }
    }

    static <A> Codec<A> of(Function<A, Object> writer, Function<Object, A> reader) {
        return new Codec<>() {
            @Override
            public Object write(A value) {
                return writer.apply(value);
            }

            @Override
            public A read(Object data) {
                return reader.apply(data);
            }
        };
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(b -> write(from.apply(b)), d -> to.apply(read(d)));
    }

    default Codec<List<A>> listOf() {
        return of(list -> {
            List<Object> out = new ArrayList<>();
            for (A a : list) out.add(write(a));
            return out;
        }, d -> {
            if (!(d instanceof List<?> in)) throw new IllegalArgumentException("not a list: " + d);
            List<A> out = new ArrayList<>();
            for (Object o : in) out.add(read(o));
            return out;
        });
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of(
                (value, map) -> map.put(name, write(value)),
                map -> {
                    if (!map.containsKey(name)) throw new IllegalArgumentException("No key " + name);
                    return read(map.get(name));
                });
    }

    /**
     * This stub writes the field whenever the value isn't null; DFU leaves the field out when the
     * value equals the fallback.
     */
    default MapCodec<A> optionalFieldOf(String name, A fallback) {
        return MapCodec.of(
                (value, map) -> { if (value != null) map.put(name, write(value)); },
                map -> map.containsKey(name) ? read(map.get(name)) : fallback);
    }

    Codec<String> STRING = of(s -> s, d -> {
        if (!(d instanceof String s)) throw new IllegalArgumentException("Not a string: " + d);
        return s;
    });
    Codec<Integer> INT = of(i -> i, d -> {
        if (!(d instanceof Number n)) throw new IllegalArgumentException("Not a number: " + d);
        return n.intValue();
    });

    static Codec<Integer> intRange(int min, int max) {
        // This stub checks the range only when reading; DFU's intRange checks it when writing too.
        return of(i -> i, d -> {
            int v = INT.read(d);
            if (v < min || v > max) throw new IllegalArgumentException("Value " + v + " outside of range [" + min + ":" + max + "]");
            return v;
        });
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object d) {
        if (!(d instanceof Map<?, ?> m)) throw new IllegalArgumentException("Not a map: " + d);
        return (Map<String, Object>) m;
    }
}
