package net.neoforged.neoforgespi.language;

/**
 * Stand-in for NeoForge's mod info: one mod declared by a mod file.
 */
public interface IModInfo {
    String getModId();
}
