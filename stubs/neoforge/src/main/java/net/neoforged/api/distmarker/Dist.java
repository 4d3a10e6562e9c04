package net.neoforged.api.distmarker;

/**
 * Stand-in for NeoForge's physical sides; the stand-in launcher is a client.
 */
public enum Dist {
    CLIENT
}
