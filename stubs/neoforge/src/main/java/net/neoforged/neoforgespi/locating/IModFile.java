package net.neoforged.neoforgespi.locating;

import cpw.mods.jarhandling.SecureJar;

import java.util.List;
import java.util.function.Function;

import net.neoforged.fml.loading.moddiscovery.ModFile;
import net.neoforged.neoforgespi.language.IModInfo;

/**
 * Stand-in for NeoForge's mod file: a jar, its type and the mods that its parser finds in it.
 */
public interface IModFile {
    enum Type { MOD, LIBRARY }

    Type getType();

    SecureJar getSecureJar();

    List<IModInfo> getModInfos();

    static IModFile create(SecureJar jar, Function<IModFile, List<IModInfo>> parser) {
        return create(jar, parser, ModFileDiscoveryAttributes.DEFAULT);
    }

    /**
     * The type is always MOD here, while FML's ModFile reads it from the manifest's FMLModType.
     */
    static IModFile create(SecureJar jar, Function<IModFile, List<IModInfo>> parser, ModFileDiscoveryAttributes attributes) {
        return create(jar, parser, Type.MOD, attributes);
    }

    static IModFile create(SecureJar jar, Function<IModFile, List<IModInfo>> parser, Type type, ModFileDiscoveryAttributes attributes) {
        return new ModFile(jar, parser, type, attributes);
    }
}
