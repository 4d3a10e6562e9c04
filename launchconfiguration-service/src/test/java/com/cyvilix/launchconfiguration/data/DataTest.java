/*
 * Tests reading the settings JSON into LaunchConfigurationSettings, saving and reading back a
 * LaunchConfiguration, and CopyFileBehaviour.bootApply. SETTINGS is shared with
 * ConfigurationPanelTest. In it each option has exactly one fallback value, and the Minimap option
 * and the Fancy value have no id, so their names stand in.
 */
package com.cyvilix.launchconfiguration.data;

import com.cyvilix.launchconfiguration.data.behaviour.CopyFileBehaviour;
import com.cyvilix.launchconfiguration.data.behaviour.DisableModBehaviour;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

public class DataTest {
    /**
     * SETTINGS has no guiOnFirstLaunch key, so it shows the default value of that field.
     */
    public static final String SETTINGS = """
            {"description": "Pick", "options": [
              {"id": "perf", "name": "Performance", "description": "Preset", "values": [
                {"id": "fast", "name": "Fast", "description": "Low", "fallback": true,
                 "behaviours": [{"type": "copy_file", "from": "a.txt", "to": "b.txt"}]},
                {"name": "Fancy", "description": "High"}]},
              {"name": "Minimap", "description": "Show?", "values": [
                {"name": "Yes", "description": "Keep", "fallback": true},
                {"name": "No", "description": "Disable", "behaviours": [{"type": "disable_mod", "modId": "minimap"}]}]}]}
            """;

    static LaunchConfigurationSettings read(String json) {
        return LaunchConfigurationSettings.read(new StringReader(json));
    }

    @Test
    void readsSettingsWithNamesAsMissingIds() {
        final var settings = read(SETTINGS);
        // An absent guiOnFirstLaunch reads as true.
        assertTrue(settings.guiOnFirstLaunch());
        final var perf = settings.options().get(0);
        final var minimap = settings.options().get(1);
        // perf keeps its explicit id, while Minimap, which has none, takes its name.
        assertEquals(List.of("perf", "Minimap"), List.of(perf.id(), minimap.id()));
        assertEquals("Fancy", perf.values().get(1).id());
        // Behaviours compare by value, so freshly built records equal the ones that were read.
        assertEquals(List.of(new CopyFileBehaviour("a.txt", "b.txt")), perf.values().get(0).behaviours());
        assertEquals(List.of(new DisableModBehaviour("minimap")), minimap.values().get(1).behaviours());
        // A value without a behaviours key reads as an empty list, not null.
        assertEquals(List.of(), minimap.values().get(0).behaviours());
    }

    @Test
    void invalidSettingsThrow() {
        // String.replace removes every match, but only Fast's "fallback": true is followed by a
        // comma, so only perf loses its fallback; an option without a fallback must fail to read.
        assertThrows(RuntimeException.class, () -> read(SETTINGS.replace("\"fallback\": true,", "")));
        // Only the top-level description ends in "Pick", so just that required field is removed.
        assertThrows(RuntimeException.class, () -> read(SETTINGS.replace("\"description\": \"Pick\",", "")));
        // An unknown behaviour type must fail to read.
        assertThrows(RuntimeException.class, () -> read(SETTINGS.replace("disable_mod", "delete_mod")));
    }

    @Test
    void configurationSavesAndReadsBack() {
        final var out = new StringWriter();
        new LaunchConfiguration(Map.of("perf", "fancy")).save(out);
        // save writes compact JSON, with the choices under selectedOptions.
        assertEquals("{\"selectedOptions\":{\"perf\":\"fancy\"}}", out.toString());
        assertEquals(Map.of("perf", "fancy"), LaunchConfiguration.read(new StringReader(out.toString())).selectedOptions());
        // JSON null reads as a null configuration rather than throwing.
        assertNull(LaunchConfiguration.read(new StringReader("null")));
        // Empty input also reads as null.
        assertNull(LaunchConfiguration.read(new StringReader("")));
    }

    @Test
    void copyFileMakesFoldersAndFailsWithoutSource(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("a.txt"), "preset");
        final Path target = dir.resolve("config/sub/b.txt");
        // config/sub does not exist yet, so this checks that bootApply creates the missing parent
        // folders.
        new CopyFileBehaviour(dir.resolve("a.txt").toString(), target.toString()).bootApply();
        assertEquals("preset", Files.readString(target));
        // A missing source must throw an unchecked exception.
        assertThrows(RuntimeException.class, () -> new CopyFileBehaviour(dir.resolve("none.txt").toString(), target.toString()).bootApply());
    }
}
