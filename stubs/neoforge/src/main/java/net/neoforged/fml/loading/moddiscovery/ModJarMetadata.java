package net.neoforged.fml.loading.moddiscovery;

import cpw.mods.jarhandling.JarContents;

import net.neoforged.neoforgespi.locating.IModFile;

/**
 * Stand-in for FML's jar metadata of a mod file. Nothing here reads it, so it keeps nothing.
 */
public class ModJarMetadata {
    public ModJarMetadata(JarContents contents) {
    }

    public void setModFile(IModFile modFile) {
    }
}
