package net.neoforged.fml.loading;

import cpw.mods.jarhandling.JarContents;
import cpw.mods.jarhandling.SecureJar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.CodeSource;
import java.security.SecureClassLoader;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ServiceLoader;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.moddiscovery.ModFileParser;
import net.neoforged.fml.loading.moddiscovery.ModJarMetadata;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforgespi.ILaunchContext;
import net.neoforged.neoforgespi.earlywindow.GraphicsBootstrapper;
import net.neoforged.neoforgespi.language.IModInfo;
import net.neoforged.neoforgespi.locating.IModFile;
import net.neoforged.neoforgespi.locating.IModFileCandidateLocator;
import net.neoforged.neoforgespi.locating.IModFileReader;
import net.neoforged.neoforgespi.locating.ModFileDiscoveryAttributes;

/**
 * Stand-in for NeoForge's loader and the game, run in a game directory: loads the service jars of
 * mods/ on union file systems, calls their graphics bootstrappers with the game arguments, runs mod
 * discovery, constructs the client mods, then reads standard input as the running game, where
 * "config MODID" presses that mod's Config button in the mod list.
 */
public final class StandInLauncher {
    /**
     * Opens union URLs through the union file system provider.
     */
    private static final URLStreamHandler UNION_URLS = new URLStreamHandler() {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            try {
                return Path.of(url.toURI()).toUri().toURL().openConnection();
            } catch (URISyntaxException ex) {
                throw new IOException(ex);
            }
        }
    };

    public static void main(String[] args) throws Exception {
        final List<Path> jars;
        try (Stream<Path> stream = Files.list(Path.of("mods"))) {
            jars = stream.filter(p -> p.toString().endsWith(".jar")).sorted().toList();
        }

        final Map<Path, CodeSource> serviceJars = new LinkedHashMap<>();
        final List<Path> otherJars = new ArrayList<>();
        for (Path jar : jars) {
            final String type;
            try (JarFile file = new JarFile(jar.toFile())) {
                type = file.getManifest() == null ? null : file.getManifest().getMainAttributes().getValue("FMLModType");
            }
            if ("LIBRARY".equals(type)) {
                final URI root = new URI("union", jar.toAbsolutePath() + "!/", null);
                final var fs = FileSystems.newFileSystem(root, Map.of());
                serviceJars.put(fs.getPath("/"), new CodeSource(URL.of(root, UNION_URLS), (Certificate[]) null));
            } else {
                otherJars.add(jar);
            }
        }
        final var serviceLayer = new LayerClassLoader(StandInLauncher.class.getClassLoader(), serviceJars);

        for (GraphicsBootstrapper bootstrapper : ServiceLoader.load(GraphicsBootstrapper.class, serviceLayer)) {
            bootstrapper.bootstrap(args);
        }

        final List<IModFile> modFiles = new ArrayList<>();
        for (IModFileCandidateLocator locator : ServiceLoader.load(IModFileCandidateLocator.class, serviceLayer)) {
            locator.findCandidates(new ILaunchContext() {}, modFiles::add);
        }
        final List<IModFileReader> readers = new ArrayList<>();
        ServiceLoader.load(IModFileReader.class, serviceLayer).forEach(readers::add);
        readers.sort(Comparator.comparingInt(IModFileReader::getPriority).reversed());
        for (Path jar : otherJars) {
            final var contents = JarContents.of(jar);
            modFiles.add(readers.stream().map(r -> r.read(contents, ModFileDiscoveryAttributes.DEFAULT)).filter(Objects::nonNull).findFirst()
                    .orElseGet(() -> IModFile.create(SecureJar.from(contents, new ModJarMetadata(contents)), ModFileParser::modsTomlParser)));
        }

        final Map<Path, CodeSource> modJars = new LinkedHashMap<>();
        for (IModFile modFile : modFiles) {
            if (modFile.getType() == IModFile.Type.MOD) {
                System.out.println("MOD " + modFile.getModInfos().stream().map(IModInfo::getModId).toList());
                final Path root = modFile.getSecureJar().getRootPath();
                modJars.put(root, new CodeSource(root.toUri().toURL(), (Certificate[]) null));
            } else {
                System.out.println(modFile.getType() + " " + modFile.getSecureJar().name());
            }
        }

        final var gameLayer = new LayerClassLoader(serviceLayer, modJars);
        final Map<String, ModContainer> containers = new HashMap<>();
        for (Path root : modJars.keySet()) {
            final List<String> classes;
            try (Stream<Path> stream = Files.walk(root)) {
                classes = stream.map(p -> root.relativize(p).toString()).filter(n -> n.endsWith(".class") && !n.contains("-")).toList();
            }
            // Every class file is loaded here to look for @Mod, while FML finds @Mod classes from
            // its bytecode scan data without loading them.
            for (String name : classes) {
                final Class<?> cls = gameLayer.loadClass(name.substring(0, name.length() - 6).replace('/', '.'));
                final Mod mod = cls.getAnnotation(Mod.class);
                // The annotation's dist is not checked here, while FML constructs a @Mod class
                // only when its dist includes the running side.
                if (mod != null) {
                    final var container = new ModContainer();
                    // Only a public constructor taking exactly a ModContainer works here, while
                    // FML also accepts constructors taking the mod event bus, Dist or
                    // FMLModContainer, in any order.
                    cls.getConstructor(ModContainer.class).newInstance(container);
                    containers.put(mod.value(), container);
                    System.out.println("Constructed mod " + mod.value());
                }
            }
        }

        Object screen = "mod list";
        final var in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            final String[] words = line.trim().split("\\s+");
            final var container = words.length == 2 && words[0].equals("config") ? containers.get(words[1]) : null;
            @SuppressWarnings("unchecked")
            final IConfigScreenFactory<Object> factory = container == null ? null : container.getCustomExtension(IConfigScreenFactory.class).orElse(null);
            if (factory != null) screen = factory.createScreen(container, screen);
        }
    }

    /**
     * Loads classes and resources from the roots of jars, each with its code source.
     */
    private static final class LayerClassLoader extends SecureClassLoader {
        private final Map<Path, CodeSource> jars;

        LayerClassLoader(ClassLoader parent, Map<Path, CodeSource> jars) {
            super(parent);
            this.jars = jars;
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            final String file = name.replace('.', '/') + ".class";
            for (var jar : jars.entrySet()) {
                final Path path = jar.getKey().resolve(file);
                if (Files.exists(path)) {
                    try {
                        final byte[] bytes = Files.readAllBytes(path);
                        return defineClass(name, bytes, 0, bytes.length, jar.getValue());
                    } catch (IOException ex) {
                        throw new ClassNotFoundException(name, ex);
                    }
                }
            }
            throw new ClassNotFoundException(name);
        }

        @Override
        protected URL findResource(String name) {
            final var all = findResources(name);
            return all.hasMoreElements() ? all.nextElement() : null;
        }

        @Override
        protected Enumeration<URL> findResources(String name) {
            final List<URL> urls = new ArrayList<>();
            for (Path root : jars.keySet()) {
                final Path path = root.resolve(name);
                try {
                    if (Files.exists(path)) urls.add(path.toUri().toURL());
                } catch (IOException ex) {
                    throw new UncheckedIOException(ex);
                }
            }
            return Collections.enumeration(urls);
        }
    }
}
