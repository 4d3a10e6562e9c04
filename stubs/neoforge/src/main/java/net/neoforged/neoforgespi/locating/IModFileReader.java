package net.neoforged.neoforgespi.locating;

import cpw.mods.jarhandling.JarContents;

/**
 * Stand-in for NeoForge's mod file reader service: turns a jar into a mod file, or returns null to
 * leave it to the next reader. Readers with a higher priority go first.
 */
public interface IModFileReader {
    int getPriority();

    IModFile read(JarContents jar, ModFileDiscoveryAttributes attributes);
}
