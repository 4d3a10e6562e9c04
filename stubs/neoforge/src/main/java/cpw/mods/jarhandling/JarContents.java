package cpw.mods.jarhandling;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Optional;

/**
 * Stand-in for securejarhandler's jar contents: the files of a jar on disk, or of a jar nested in
 * another jar, which is read from a copy on disk.
 */
public final class JarContents {
    private final Path primaryPath;
    final Path root;

    private JarContents(Path primaryPath, Path root) {
        this.primaryPath = primaryPath;
        this.root = root;
    }

    public static JarContents of(Path path) {
        try {
            Path onDisk = path;
            if (path.getFileSystem() != FileSystems.getDefault()) {
                onDisk = Files.createTempFile("jarcontents-", ".jar");
                onDisk.toFile().deleteOnExit();
                Files.copy(path, onDisk, StandardCopyOption.REPLACE_EXISTING);
            }
            return new JarContents(path, FileSystems.newFileSystem(onDisk).getPath("/"));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public Path getPrimaryPath() {
        return primaryPath;
    }

    public Optional<URI> findFile(String name) {
        final Path file = root.resolve(name);
        return Files.exists(file) ? Optional.of(file.toUri()) : Optional.empty();
    }
}
