/*
 * Starts a configuration GUI as a separate Java process and returns the configuration it writes
 * back. spawn runs on a virtual thread. It creates a temp JSON file and launches this same jar
 * with the running JVM's binary, passing this process's pid, the settings path, the configuration
 * path, the temp file path and the in-game flag. It then waits for the child to exit and reads the
 * temp file. A file holding just "null", or any exception, gives a null result; any other content
 * is parsed as a LaunchConfiguration.
 */
package com.cyvilix.launchconfiguration.service;

import com.cyvilix.launchconfiguration.data.LaunchConfiguration;

import cpw.mods.niofs.union.UnionFileSystem;

import java.io.BufferedReader;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("resource")
public class GuiSpawner {

    /**
     * Each submitted task gets its own virtual thread, named with a counter starting at 0, so the
     * blocking waitFor below holds no platform thread.
     */
    private static final ExecutorService SPAWN_EXECUTOR = Executors.newThreadPerTaskExecutor(Thread.ofVirtual()
            .name("launchconfiguration-gui-spawner-", 0L)
            .factory());

    /**
     * Returns at once. The future is completed only inside the submitted task, so LCBootstrapper's
     * join waits until the child has exited and its file has been read.
     */
    public static CompletableFuture<@Nullable LaunchConfiguration> spawn(boolean inGame) {
        final CompletableFuture<LaunchConfiguration> cf = new CompletableFuture<>();
        SPAWN_EXECUTOR.submit(() -> {
            try {
                // The temp file is the only channel back from the child. deleteOnExit still
                // removes it when the explicit delete below is not reached.
                final Path path = Files.createTempFile("launchconfiguration-gui-intermediary-", ".json").toAbsolutePath();
                path.toFile().deleteOnExit();
                // The arguments are positional in this order: pid, settings path, configuration
                // path, output path, "true"/"false". The child's heap is capped at 128 MB, it runs
                // in the current working directory, and its stdout/stderr appear in this process's
                // console.
                final var proc = new ProcessBuilder(
                        findJavaBinary(),
                        "-Xmx128m",
                        "-jar",
                        getCurrentJar().toString(),
                        String.valueOf(ProcessHandle.current().pid()),
                        LCState.SETTINGS_PATH.toString(),
                        LCState.CONFIGURATION_PATH.toString(),
                        path.toString(),
                        inGame ? "true" : "false"
                )
                        .directory(Path.of(".").toFile())
                        .redirectOutput(ProcessBuilder.Redirect.INHERIT)
                        .redirectError(ProcessBuilder.Redirect.INHERIT)
                        .start();

                proc.waitFor();
                if (Files.exists(path)) {
                    // Trimmed content equal to the literal "null" means the GUI chose no
                    // configuration. Anything else is reopened and parsed from the start.
                    if (Files.readString(path).trim().equals("null")) {
                        cf.complete(null);
                    } else {
                        try (final BufferedReader in = Files.newBufferedReader(path)) {
                            cf.complete(LaunchConfiguration.read(in));
                        }
                    }
                    Files.delete(path);
                }
            } catch (final Exception e) {
                // Failures in starting the process, reading or parsing all resolve to null instead
                // of completing exceptionally, so join does not throw on them.
                cf.complete(null);
            }
            return null;
        });
        return cf;
    }

    private static Path getCurrentJar() {
        final Path path = getPathInJar();
        // When this class is loaded from a union file system, its code source is a path inside
        // that filesystem. getPrimaryPath gives the underlying jar that "java -jar" can run.
        if (path.getFileSystem() instanceof UnionFileSystem ufs)
            return ufs.getPrimaryPath();
        return path;
    }

    static Path getPathInJar() {
        try {
            return Path.of(GuiSpawner.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toAbsolutePath();
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    private static String findJavaBinary() {
        // Reuses the running JVM's executable so the child runs on the same Java. It falls back to
        // "java" on the PATH when the OS reports no command.
        return ProcessHandle.current().info().command().orElse("java");
    }
}
