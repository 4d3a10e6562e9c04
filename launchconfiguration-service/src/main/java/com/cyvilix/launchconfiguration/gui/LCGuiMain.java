/*
 * Runs the configuration dialog as its own process. It reads the settings file and any stored
 * selection, shows ConfigurationPanel, writes the result to the output path and exits. The
 * arguments are, in order, the parent pid, the settings path, the input config path, the output
 * config path and an in-game flag.
 */
package com.cyvilix.launchconfiguration.gui;

import com.cyvilix.launchconfiguration.data.LaunchConfiguration;
import com.cyvilix.launchconfiguration.data.LaunchConfigurationSettings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class LCGuiMain {

    public static void main(String[] args) throws Exception {
        // An unknown pid yields null and skips the watchdog.
        final var parentProcess = ProcessHandle.of(Long.parseLong(args[0])).orElse(null);
        if (parentProcess != null) {
            // A daemon thread checks every two seconds, after a two-second delay, and ends this
            // process once the parent has exited.
            final var bgService = Executors.newScheduledThreadPool(1, Thread.ofPlatform().daemon().name("Parent checker").factory());
            bgService.scheduleAtFixedRate(() -> {
                if (!parentProcess.isAlive()) {
                    System.exit(0); // just exit if parent process is dead
                }
            }, 2, 2, TimeUnit.SECONDS);
        }

        final var settingsPath = Path.of(args[1]);
        final var configInPath = Path.of(args[2]);
        final var configOutPath = Path.of(args[3]);
        final var isInGame = Boolean.parseBoolean(args[4]);

        final LaunchConfigurationSettings settings;
        try (final BufferedReader in = Files.newBufferedReader(settingsPath)) {
            settings = LaunchConfigurationSettings.read(in);
        }

        LaunchConfiguration existingConfiguration;
        try (final BufferedReader in = Files.newBufferedReader(configInPath)) {
            existingConfiguration = LaunchConfiguration.read(in);
        } catch (NoSuchFileException notFound) {
            existingConfiguration = null;
        }

        final var result = ConfigurationPanel.open(settings, existingConfiguration == null ? Map.of() : existingConfiguration.selectedOptions(), isInGame).join();
        final var parent = configOutPath.getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        if (result == null) {
            // A closed dialog is written as the JSON literal null, which LaunchConfiguration.read
            // turns back into null.
            Files.writeString(configOutPath, "null");
        } else {
            try (final BufferedWriter out = Files.newBufferedWriter(configOutPath)) {
                new LaunchConfiguration(result).save(out);
            }
        }
        // Exits explicitly so that threads left by Swing don't keep the JVM running.
        System.exit(0);
    }
}
