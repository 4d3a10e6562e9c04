package net.neoforged.fml.loading.moddiscovery;

import cpw.mods.jarhandling.SecureJar;

import java.util.List;
import java.util.function.Function;

import net.neoforged.neoforgespi.language.IModInfo;
import net.neoforged.neoforgespi.locating.IModFile;
import net.neoforged.neoforgespi.locating.ModFileDiscoveryAttributes;

/**
 * Stand-in for FML's mod file; its mods are parsed from the jar on each request.
 */
public record ModFile(SecureJar getSecureJar, Function<IModFile, List<IModInfo>> parser, Type getType, ModFileDiscoveryAttributes attributes) implements IModFile {
    @Override
    public List<IModInfo> getModInfos() {
        return parser.apply(this);
    }
}
