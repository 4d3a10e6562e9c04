/*
 * This stub reads and writes gson JSON directly and ignores the JsonOps argument of decode and
 * encodeStart, unlike Mojang's Codec, which works through any DynamicOps and reports failures as
 * DataResult errors; here read and write throw, and only decode and encodeStart catch that into a
 * DataResult.
 */
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Stand-in for Mojang's Codec, reading and writing gson's JSON.
 */
public interface Codec<A> {
    Codec<String> STRING = of(json -> primitive(json, JsonPrimitive::isString).getAsString(), JsonPrimitive::new);
    Codec<Boolean> BOOL = of(json -> primitive(json, JsonPrimitive::isBoolean).getAsBoolean(), JsonPrimitive::new);

    A read(JsonElement json);

    JsonElement write(A value);

    static <A> Codec<A> of(Function<JsonElement, A> read, Function<A, JsonElement> write) {
        return new Codec<>() {
            @Override
            public A read(JsonElement json) {
                return read.apply(json);
            }

            @Override
            public JsonElement write(A value) {
                return write.apply(value);
            }
        };
    }

    private static JsonPrimitive primitive(JsonElement json, Predicate<JsonPrimitive> type) {
        if (json.isJsonPrimitive() && type.test(json.getAsJsonPrimitive())) return json.getAsJsonPrimitive();
        throw new JsonParseException("Unexpected JSON value " + json);
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return of(json -> {
            final Map<K, V> map = new LinkedHashMap<>();
            json.getAsJsonObject().entrySet().forEach(e -> map.put(keyCodec.read(new JsonPrimitive(e.getKey())), valueCodec.read(e.getValue())));
            return map;
        }, map -> {
            final var obj = new JsonObject();
            map.forEach((k, v) -> obj.add(keyCodec.write(k).getAsString(), valueCodec.write(v)));
            return obj;
        });
    }

    default Codec<List<A>> listOf() {
        return of(json -> json.getAsJsonArray().asList().stream().map(this::read).toList(), list -> {
            final var array = new JsonArray();
            list.forEach(v -> array.add(write(v)));
            return array;
        });
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of(obj -> {
            if (!obj.has(name)) throw new JsonParseException("No key " + name + " in " + obj);
            return read(obj.get(name));
        }, (value, obj) -> obj.add(name, write(value)));
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.of(obj -> obj.has(name) ? Optional.of(read(obj.get(name))) : Optional.empty(),
                (value, obj) -> value.ifPresent(v -> obj.add(name, write(v))));
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue), Optional::of);
    }

    /**
     * The type, encoded by this codec, sits under the key "type" beside the fields of its map codec.
     */
    @SuppressWarnings("unchecked")
    default <E> Codec<E> dispatch(Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return of(json -> {
            final var obj = json.getAsJsonObject();
            if (!obj.has("type")) throw new JsonParseException("No key type in " + obj);
            final A key = read(obj.get("type"));
            final var mapCodec = codec.apply(key);
            if (mapCodec == null) throw new JsonParseException("Unknown type " + key);
            return mapCodec.decode(obj);
        }, value -> {
            final A key = type.apply(value);
            final var obj = new JsonObject();
            obj.add("type", write(key));
            ((MapCodec<E>) codec.apply(key)).encode(value, obj);
            return obj;
        });
    }

    default DataResult<Pair<A, JsonElement>> decode(JsonOps ops, JsonElement input) {
        return DataResult.of(() -> new Pair<>(read(input), JsonNull.INSTANCE));
    }

    default DataResult<JsonElement> encodeStart(JsonOps ops, A value) {
        return DataResult.of(() -> write(value));
    }
}
