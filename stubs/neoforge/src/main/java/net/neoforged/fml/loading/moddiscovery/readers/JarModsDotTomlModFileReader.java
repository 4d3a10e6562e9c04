package net.neoforged.fml.loading.moddiscovery.readers;

import java.util.List;

import net.neoforged.neoforgespi.language.IModInfo;
import net.neoforged.neoforgespi.locating.IModFile;

/**
 * Stand-in for FML's jar reader: a library described by its manifest declares no mods.
 */
public class JarModsDotTomlModFileReader {
    public static List<IModInfo> manifestParser(IModFile modFile) {
        return List.of();
    }
}
