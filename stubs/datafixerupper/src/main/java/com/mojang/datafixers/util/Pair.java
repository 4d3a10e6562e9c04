package com.mojang.datafixers.util;

/**
 * Stand-in for Mojang's datafixers Pair: a decoded value and the input left over.
 */
public record Pair<F, S>(F getFirst, S getSecond) {
}
