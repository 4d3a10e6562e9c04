package com.mojang.serialization;

/**
 * Stand-in for Mojang's JsonOps: names gson's JSON as the format; the codecs of this stand-in
 * read and write it directly.
 */
public enum JsonOps {
    INSTANCE
}
