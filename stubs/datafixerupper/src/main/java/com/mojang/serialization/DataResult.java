package com.mojang.serialization;

import java.util.function.Supplier;

/**
 * Stand-in for Mojang's DataResult: a result, or the error that getOrThrow throws.
 */
public record DataResult<R>(R result, RuntimeException error) {
    static <R> DataResult<R> of(Supplier<R> supplier) {
        try {
            return new DataResult<>(supplier.get(), null);
        } catch (RuntimeException ex) {
            return new DataResult<>(null, ex);
        }
    }

    public R getOrThrow() {
        if (error != null) throw new IllegalStateException(error.getMessage(), error);
        return result;
    }
}
