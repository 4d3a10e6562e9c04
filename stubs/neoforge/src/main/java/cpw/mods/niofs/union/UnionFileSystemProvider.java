/*
 * newFileSystem here ignores its env map, whereas securejarhandler's provider reads extra base
 * paths and a path filter from it.
 */
package cpw.mods.niofs.union;

import java.io.IOException;
import java.net.URI;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.AccessMode;
import java.nio.file.CopyOption;
import java.nio.file.DirectoryStream;
import java.nio.file.FileStore;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.FileAttributeView;
import java.nio.file.spi.FileSystemProvider;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static cpw.mods.niofs.union.UnionFileSystem.unwrap;

/**
 * Stand-in for securejarhandler's union file system provider. A jar is mounted with
 * FileSystems.newFileSystem(union:/path/to/the.jar!/); paths inside it are union:/path/to/the.jar!/inner.
 * Every file operation goes to the jar's zip file system.
 */
public class UnionFileSystemProvider extends FileSystemProvider {
    private final Map<String, UnionFileSystem> mounted = new ConcurrentHashMap<>();

    @Override
    public String getScheme() {
        return "union";
    }

    private static String[] split(URI uri) {
        return uri.getSchemeSpecificPart().split("!", 2);
    }

    @Override
    public UnionFileSystem newFileSystem(URI uri, Map<String, ?> env) throws IOException {
        final String jar = split(uri)[0];
        final var fs = new UnionFileSystem(this, Path.of(jar));
        if (mounted.putIfAbsent(jar, fs) != null) throw new FileSystemAlreadyExistsException(jar);
        return fs;
    }

    void unmount(Path primaryPath) {
        mounted.remove(primaryPath.toString());
    }

    @Override
    public UnionFileSystem getFileSystem(URI uri) {
        final var fs = mounted.get(split(uri)[0]);
        if (fs == null) throw new FileSystemNotFoundException(uri.toString());
        return fs;
    }

    @Override
    public Path getPath(URI uri) {
        final String[] parts = split(uri);
        return getFileSystem(uri).getPath(parts.length > 1 ? parts[1] : "/");
    }

    @Override
    public SeekableByteChannel newByteChannel(Path path, Set<? extends OpenOption> options, FileAttribute<?>... attrs) throws IOException {
        return Files.newByteChannel(unwrap(path), options, attrs);
    }

    @Override
    public DirectoryStream<Path> newDirectoryStream(Path dir, DirectoryStream.Filter<? super Path> filter) throws IOException {
        final var fs = (UnionFileSystem) dir.getFileSystem();
        final List<Path> entries = new ArrayList<>();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(unwrap(dir))) {
            for (Path entry : stream) {
                if (filter.accept(fs.wrap(entry))) entries.add(fs.wrap(entry));
            }
        }
        return new DirectoryStream<>() {
            @Override
            public Iterator<Path> iterator() {
                return entries.iterator();
            }

            @Override
            public void close() {
            }
        };
    }

    @Override
    public void createDirectory(Path dir, FileAttribute<?>... attrs) throws IOException {
        Files.createDirectory(unwrap(dir), attrs);
    }

    @Override
    public void delete(Path path) throws IOException {
        Files.delete(unwrap(path));
    }

    @Override
    public void copy(Path source, Path target, CopyOption... options) throws IOException {
        Files.copy(unwrap(source), unwrap(target), options);
    }

    @Override
    public void move(Path source, Path target, CopyOption... options) throws IOException {
        Files.move(unwrap(source), unwrap(target), options);
    }

    @Override
    public boolean isSameFile(Path path, Path path2) throws IOException {
        return Files.isSameFile(unwrap(path), unwrap(path2));
    }

    @Override
    public boolean isHidden(Path path) throws IOException {
        return Files.isHidden(unwrap(path));
    }

    @Override
    public FileStore getFileStore(Path path) throws IOException {
        return Files.getFileStore(unwrap(path));
    }

    @Override
    public void checkAccess(Path path, AccessMode... modes) throws IOException {
        final Path zipPath = unwrap(path);
        zipPath.getFileSystem().provider().checkAccess(zipPath, modes);
    }

    @Override
    public <V extends FileAttributeView> V getFileAttributeView(Path path, Class<V> type, LinkOption... options) {
        return Files.getFileAttributeView(unwrap(path), type, options);
    }

    @Override
    public <A extends BasicFileAttributes> A readAttributes(Path path, Class<A> type, LinkOption... options) throws IOException {
        return Files.readAttributes(unwrap(path), type, options);
    }

    @Override
    public Map<String, Object> readAttributes(Path path, String attributes, LinkOption... options) throws IOException {
        return Files.readAttributes(unwrap(path), attributes, options);
    }

    @Override
    public void setAttribute(Path path, String attribute, Object value, LinkOption... options) throws IOException {
        Files.setAttribute(unwrap(path), attribute, value, options);
    }
}
