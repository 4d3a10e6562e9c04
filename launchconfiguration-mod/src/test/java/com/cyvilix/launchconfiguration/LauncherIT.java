/*
 * Copies the built product jar into a temporary game directory, together with a minimal mod jar
 * for minimap and a settings file, then runs the launcher jar as a separate Java process with
 * DISPLAY unset and checks what it prints and writes. The test run must supply the system
 * properties productJar and launcherJar. A client launch must apply both fallback values, copying
 * the fancy preset and disabling minimap, and save that selection. A server launch must write no
 * selection and still load minimap.
 */
package com.cyvilix.launchconfiguration;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Runs the stand-in launcher on the product jar in a game directory, with no display.
 */
class LauncherIT {
    /**
     * JUnit makes a fresh directory for each test, so files one launch writes cannot reach the
     * other test.
     */
    @TempDir
    Path game;

    @BeforeEach
    void setUp() throws Exception {
        Files.createDirectories(game.resolve("mods"));
        Files.createDirectories(game.resolve("config"));
        Files.copy(Path.of(System.getProperty("productJar")), game.resolve("mods/launchconfiguration-1.0.0.jar"));
        // The jar holds only a neoforge.mods.toml declaring modId minimap, the mod that the
        // fallback value No of the Minimap option disables.
        try (var jar = new JarOutputStream(Files.newOutputStream(game.resolve("mods/minimap.jar")))) {
            jar.putNextEntry(new ZipEntry("META-INF/neoforge.mods.toml"));
            jar.write("modLoader = \"javafml\"\n[[mods]]\nmodId = \"minimap\"\n".getBytes());
        }
        // preset.txt is the source of the copy_file behaviour of the fancy value; its text "fancy"
        // lets the client test check that config/options.txt was copied from it.
        Files.writeString(game.resolve("preset.txt"), "fancy");
        // With guiOnFirstLaunch false, the launch must take the fallback values: fancy for perf,
        // and No for Minimap, an option and values with no ids, so their names are used as ids.
        Files.writeString(game.resolve("config/launchconfiguration_settings.json"), """
                {"description": "Pick", "guiOnFirstLaunch": false, "options": [
                  {"id": "perf", "name": "Performance", "description": "Preset", "values": [
                    {"id": "fast", "name": "Fast", "description": "Low"},
                    {"id": "fancy", "name": "Fancy", "description": "High", "fallback": true,
                     "behaviours": [{"type": "copy_file", "from": "preset.txt", "to": "config/options.txt"}]}]},
                  {"name": "Minimap", "description": "Show?", "values": [
                    {"name": "Yes", "description": "Keep"},
                    {"name": "No", "description": "Disable", "fallback": true, "behaviours": [{"type": "disable_mod", "modId": "minimap"}]}]}]}
                """);
    }

    String launch(String... arguments) throws Exception {
        // The child runs on the same Java installation as the test, found through java.home.
        final List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-jar", System.getProperty("launcherJar")));
        command.addAll(List.of(arguments));
        // Merging stderr into stdout puts all log lines into the one output string that the tests
        // search.
        final var builder = new ProcessBuilder(command).directory(game.toFile()).redirectErrorStream(true);
        // Removing DISPLAY runs the launch with no display.
        builder.environment().remove("DISPLAY");
        final var process = builder.start();
        // Closing stdin gives the child end of input at once, instead of leaving it to wait on a
        // read.
        process.getOutputStream().close();
        // All output is read before waitFor, so the child cannot block on a full pipe while the
        // test waits for it to exit.
        final String output = new String(process.getInputStream().readAllBytes());
        // A non-zero exit fails the test, and the captured output is the failure message.
        assertEquals(0, process.waitFor(), output);
        return output;
    }

    @Test
    void clientLaunchTakesFallbacksWithoutDialog() throws Exception {
        final String output = launch("--launchTarget", "forgeclient");
        // With guiOnFirstLaunch false, the output must not mention LCGuiMain.
        assertFalse(output.contains("LCGuiMain"), output);
        // The expected text lists Minimap before perf, the reverse of their order in the settings,
        // and uses the value ids No and fancy.
        assertEquals("{\"selectedOptions\":{\"Minimap\":\"No\",\"perf\":\"fancy\"}}", Files.readString(game.resolve(".launchconfiguration.json")));
        assertEquals("fancy", Files.readString(game.resolve("config/options.txt")));
        // A disabled mod must show in the output as this LIBRARY entry.
        assertTrue(output.contains("LIBRARY launchconfiguration_disable_minimap"), output);
        assertTrue(output.contains("MOD [launchconfiguration]"), output);
        assertTrue(output.contains("Constructed mod launchconfiguration"), output);
    }

    @Test
    void serverLaunchChangesNothing() throws Exception {
        final String output = launch("--launchTarget", "forgeserver");
        // The server launch must not write the selection file.
        assertFalse(Files.exists(game.resolve(".launchconfiguration.json")));
        // minimap is still loaded as a mod because no disable_mod behaviour ran.
        assertTrue(output.contains("MOD [minimap]"), output);
    }
}
