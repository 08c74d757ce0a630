// Stand-in for Mojang's com.mojang.serialization.JsonOps (the real one cannot be had here): JSON data files for the codecs.
package com.mojang.serialization;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/** Gson's tree to plain Java values and back. */
public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();
    private static final Gson GSON = new Gson();

    private JsonOps() {}

    @Override
    public JsonElement fromJava(Object value) {
        return GSON.toJsonTree(value);
    }

    @Override
    public Object toJava(JsonElement value) {
        return plain(GSON.fromJson(value, Object.class));
    }

    /** Gson reads every number as a double; whole numbers become ints (or longs) again. */
    private static Object plain(Object plain) {
        if (plain instanceof Double d && d == Math.rint(d) && !d.isInfinite()) {
            return d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE ? (Object) d.intValue() : (Object) d.longValue();
        }
        if (plain instanceof java.util.Map<?, ?> map) {
            java.util.Map<String, Object> out = new java.util.LinkedHashMap<>();
            map.forEach((k, v) -> out.put((String) k, plain(v)));
            return out;
        }
        if (plain instanceof java.util.List<?> list) {
            java.util.List<Object> out = new java.util.ArrayList<>();
            for (Object o : list) out.add(plain(o));
            return out;
        }
        return plain;
    }

    public static JsonElement parse(String text) {
        return JsonParser.parseString(text);
    }
}
