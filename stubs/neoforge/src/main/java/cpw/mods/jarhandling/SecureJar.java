package cpw.mods.jarhandling;

import java.nio.file.Path;

import net.neoforged.fml.loading.moddiscovery.ModJarMetadata;

/**
 * Stand-in for securejarhandler's SecureJar: a named jar whose files lie under its root path.
 */
public interface SecureJar {
    String name();

    Path getRootPath();

    static SecureJar from(JarContents contents, ModJarMetadata metadata) {
        return new SecureJar() {
            @Override
            public String name() {
                return contents.getPrimaryPath().getFileName().toString();
            }

            @Override
            public Path getRootPath() {
                return contents.root;
            }
        };
    }
}
