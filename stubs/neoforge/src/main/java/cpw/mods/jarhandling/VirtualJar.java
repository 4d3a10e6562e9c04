package cpw.mods.jarhandling;

import java.nio.file.Path;

/**
 * Stand-in for securejarhandler's VirtualJar: a named jar that holds no files.
 */
public final class VirtualJar implements SecureJar {
    private final String name;

    public VirtualJar(String name, Path referencePath, String... packages) {
        this.name = name;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public Path getRootPath() {
        throw new UnsupportedOperationException("The virtual jar " + name + " holds no files");
    }
}
