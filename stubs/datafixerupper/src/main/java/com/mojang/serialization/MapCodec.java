/*
 * Decodes from and encodes into a gson JsonObject, unlike Mojang's MapCodec, which takes
 * DynamicOps and MapLike arguments.
 */
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Stand-in for Mojang's MapCodec: reads and writes fields of a JSON object.
 */
public abstract class MapCodec<A> {
    public abstract A decode(JsonObject input);

    public abstract void encode(A value, JsonObject output);

    public static <A> MapCodec<A> of(Function<JsonObject, A> decode, BiConsumer<A, JsonObject> encode) {
        return new MapCodec<>() {
            @Override
            public A decode(JsonObject input) {
                return decode.apply(input);
            }

            @Override
            public void encode(A value, JsonObject output) {
                encode.accept(value, output);
            }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    public <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(input -> to.apply(decode(input)), (value, output) -> encode(from.apply(value), output));
    }

    public Codec<A> codec() {
        return Codec.of(json -> decode(json.getAsJsonObject()), value -> {
            final var obj = new JsonObject();
            encode(value, obj);
            return obj;
        });
    }
}
