/*
 * This stub groups at most five fields, where Mojang's builder goes up to sixteen, and each apply
 * ignores its Instance argument, which Mojang's builder uses.
 */
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Stand-in for Mojang's RecordCodecBuilder: one field of a record, and the grouping of up to five
 * fields into a codec of the record.
 */
public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> codec;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> codec, Function<O, F> getter) {
        this.codec = codec;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, MapCodec<O>> builder) {
        return builder.apply(new Instance<>()).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, MapCodec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    @SafeVarargs
    private static <O> MapCodec<O> build(Function<Object[], O> constructor, RecordCodecBuilder<O, ?>... fields) {
        return MapCodec.of(input -> {
            final var values = new Object[fields.length];
            for (int i = 0; i < fields.length; i++) values[i] = fields[i].codec.decode(input);
            return constructor.apply(values);
        }, (value, output) -> {
            for (final var field : fields) field.encodeFrom(value, output);
        });
    }

    private void encodeFrom(O value, JsonObject output) {
        codec.encode(getter.apply(value), output);
    }

    public interface Function3<A, B, C, R> {
        R apply(A a, B b, C c);
    }

    public interface Function4<A, B, C, D, R> {
        R apply(A a, B b, C c, D d);
    }

    public interface Function5<A, B, C, D, E, R> {
        R apply(A a, B b, C c, D d, E e);
    }

    public static final class Instance<O> {
        public <A> P1<O, A> group(RecordCodecBuilder<O, A> a) {
            return new P1<>(a);
        }

        public <A, B> P2<O, A, B> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) {
            return new P2<>(a, b);
        }

        public <A, B, C> P3<O, A, B, C> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) {
            return new P3<>(a, b, c);
        }

        public <A, B, C, D> P4<O, A, B, C, D> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d) {
            return new P4<>(a, b, c, d);
        }

        public <A, B, C, D, E> P5<O, A, B, C, D, E> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e) {
            return new P5<>(a, b, c, d, e);
        }
    }

    @SuppressWarnings("unchecked")
    public record P1<O, A>(RecordCodecBuilder<O, A> a) {
        public MapCodec<O> apply(Instance<O> in, Function<A, O> f) {
            return build(v -> f.apply((A) v[0]), a);
        }
    }

    @SuppressWarnings("unchecked")
    public record P2<O, A, B>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) {
        public MapCodec<O> apply(Instance<O> in, BiFunction<A, B, O> f) {
            return build(v -> f.apply((A) v[0], (B) v[1]), a, b);
        }
    }

    @SuppressWarnings("unchecked")
    public record P3<O, A, B, C>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) {
        public MapCodec<O> apply(Instance<O> in, Function3<A, B, C, O> f) {
            return build(v -> f.apply((A) v[0], (B) v[1], (C) v[2]), a, b, c);
        }
    }

    @SuppressWarnings("unchecked")
    public record P4<O, A, B, C, D>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d) {
        public MapCodec<O> apply(Instance<O> in, Function4<A, B, C, D, O> f) {
            return build(v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3]), a, b, c, d);
        }
    }

    @SuppressWarnings("unchecked")
    public record P5<O, A, B, C, D, E>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e) {
        public MapCodec<O> apply(Instance<O> in, Function5<A, B, C, D, E, O> f) {
            return build(v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4]), a, b, c, d, e);
        }
    }
}
