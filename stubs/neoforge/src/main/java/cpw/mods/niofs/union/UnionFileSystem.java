/*
 * This stub mounts a single jar through its zip file system, whereas securejarhandler's union file
 * system can layer several base paths under one root.
 */
package cpw.mods.niofs.union;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.FileStore;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.WatchService;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for securejarhandler's union file system: a jar on disk mounted as a file system. Its
 * paths wrap those of the jar's zip file system and answer this file system as theirs.
 */
public class UnionFileSystem extends FileSystem {
    private final UnionFileSystemProvider provider;
    private final Path primaryPath;
    private final FileSystem zip;

    UnionFileSystem(UnionFileSystemProvider provider, Path primaryPath) throws IOException {
        this.provider = provider;
        this.primaryPath = primaryPath;
        this.zip = FileSystems.newFileSystem(primaryPath);
    }

    public Path getPrimaryPath() {
        return primaryPath;
    }

    Path wrap(Path path) {
        return (Path) Proxy.newProxyInstance(UnionFileSystem.class.getClassLoader(), new Class<?>[]{Path.class}, (proxy, method, args) -> {
            if (method.getName().equals("getFileSystem")) return this;
            final Object[] unwrapped = args == null ? null : Arrays.stream(args).map(a -> a instanceof Path p ? unwrap(p) : a).toArray();
            try {
                final Object result = method.invoke(path, unwrapped);
                return result instanceof Path p ? wrap(p) : result;
            } catch (InvocationTargetException ex) {
                throw ex.getCause();
            }
        });
    }

    static Path unwrap(Path path) {
        return path.getFileSystem() instanceof UnionFileSystem ufs ? ufs.zip.getPath(path.toString()) : path;
    }

    @Override
    public UnionFileSystemProvider provider() {
        return provider;
    }

    @Override
    public void close() throws IOException {
        provider.unmount(primaryPath);
        zip.close();
    }

    @Override
    public boolean isOpen() {
        return zip.isOpen();
    }

    @Override
    public boolean isReadOnly() {
        return zip.isReadOnly();
    }

    @Override
    public String getSeparator() {
        return zip.getSeparator();
    }

    @Override
    public Iterable<Path> getRootDirectories() {
        return List.of(getPath("/"));
    }

    @Override
    public Iterable<FileStore> getFileStores() {
        return zip.getFileStores();
    }

    @Override
    public Set<String> supportedFileAttributeViews() {
        return zip.supportedFileAttributeViews();
    }

    @Override
    public Path getPath(String first, String... more) {
        return wrap(zip.getPath(first, more));
    }

    @Override
    public PathMatcher getPathMatcher(String syntaxAndPattern) {
        return zip.getPathMatcher(syntaxAndPattern);
    }

    @Override
    public UserPrincipalLookupService getUserPrincipalLookupService() {
        return zip.getUserPrincipalLookupService();
    }

    @Override
    public WatchService newWatchService() throws IOException {
        return zip.newWatchService();
    }
}
