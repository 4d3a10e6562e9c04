package net.neoforged.fml.loading.moddiscovery;

import com.moandjiezana.toml.Toml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;

import net.neoforged.neoforgespi.language.IModInfo;
import net.neoforged.neoforgespi.locating.IModFile;

/**
 * Stand-in for FML's mods.toml parser: the mods declared under [[mods]] in
 * META-INF/neoforge.mods.toml.
 */
public class ModFileParser {
    public static List<IModInfo> modsTomlParser(IModFile modFile) {
        try (InputStream in = Files.newInputStream(modFile.getSecureJar().getRootPath().resolve("META-INF/neoforge.mods.toml"))) {
            final List<Toml> mods = new Toml().read(in).getTables("mods");
            // Only each mod's modId is kept, while FML's parser also reads versions, dependencies
            // and other fields.
            return mods == null ? List.of() : mods.stream().map(mod -> (IModInfo) () -> mod.getString("modId")).toList();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
