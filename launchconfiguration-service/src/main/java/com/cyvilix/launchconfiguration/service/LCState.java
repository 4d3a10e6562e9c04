/*
 * Process-wide, lazily created holder for the launch settings and the user's configuration, both
 * read once from files relative to the working directory. A missing settings file leaves settings
 * null, which the bootstrapper treats as the feature being off. An existing file that cannot be
 * read throws from the first get. Selected behaviours are derived from settings plus configuration
 * on demand and cached until setConfiguration replaces the configuration.
 */
package com.cyvilix.launchconfiguration.service;

import com.cyvilix.launchconfiguration.data.LaunchConfiguration;
import com.cyvilix.launchconfiguration.data.LaunchConfigurationSettings;
import com.cyvilix.launchconfiguration.data.behaviour.LaunchOptionBehaviour;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LCState {
    private static final Logger LOGGER = LoggerFactory.getLogger(LCState.class);

    /**
     * Both paths resolve against the working directory when the class initialises. GuiSpawner
     * passes them to the GUI process, so both sides use the same files.
     */
    static final Path CONFIGURATION_PATH = Path.of(".launchconfiguration.json").toAbsolutePath();
    static final Path SETTINGS_PATH = Path.of("config/launchconfiguration_settings.json").toAbsolutePath();

    /**
     * volatile makes the double-checked creation in get publish a fully constructed instance to
     * other threads.
     */
    private static volatile LCState instance;

    @Nullable
    private final LaunchConfigurationSettings settings;
    @Nullable
    private LaunchConfiguration configuration;
    @Nullable
    private Map<Class<? extends LaunchOptionBehaviour>, List<LaunchOptionBehaviour>> selectedBehaviours;

    public static LCState get() {
        if (instance == null) {
            synchronized (LCState.class) {
                if (instance == null) instance = new LCState();
            }
        }

        return instance;
    }

    /**
     * Read failures are wrapped in RuntimeException, so they surface from whichever get call first
     * creates the instance. A missing configuration file leaves configuration null.
     */
    private LCState() {
        if (Files.exists(SETTINGS_PATH)) {
            try (final BufferedReader in = Files.newBufferedReader(SETTINGS_PATH)) {
                this.settings = LaunchConfigurationSettings.read(in);
                LOGGER.debug("Loaded LaunchConfiguration settings file from {}: {}", SETTINGS_PATH, settings);
            } catch (Exception ex) {
                throw new RuntimeException("Failed to read LaunchConfiguration settings file from " + SETTINGS_PATH, ex);
            }
        } else {
            LOGGER.debug("Found no LaunchConfiguration settings file at {}... LaunchConfiguration is disabled.", SETTINGS_PATH);
            this.settings = null;
        }

        if (Files.exists(CONFIGURATION_PATH)) {
            try (final BufferedReader in = Files.newBufferedReader(CONFIGURATION_PATH)) {
                this.configuration = LaunchConfiguration.read(in);
                LOGGER.debug("Loaded LaunchConfiguration user file from {}: {}", CONFIGURATION_PATH, configuration);
            } catch (Exception ex) {
                throw new RuntimeException("Failed to read LaunchConfiguration user file from " + CONFIGURATION_PATH, ex);
            }
        }
    }

    @Nullable
    public LaunchConfigurationSettings getSettings() {
        return settings;
    }

    @Nullable
    public LaunchConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(LaunchConfiguration configuration) {
        LOGGER.debug("Overwrote LaunchConfiguration user file from {} to {}", this.configuration, configuration);
        this.configuration = configuration;
        // Dropping the cache forces getSelectedBehaviours to rebuild from the new configuration on
        // its next call.
        this.selectedBehaviours = null;
    }

    /**
     * Overwrites the file but does not change in-memory state. Write failures are only logged, so
     * the next launch may see the old file.
     */
    public void saveConfiguration(LaunchConfiguration configuration) {
        try (final BufferedWriter writer = Files.newBufferedWriter(CONFIGURATION_PATH)) {
            configuration.save(writer);
        } catch (Exception ex) {
            LOGGER.error("Failed to write LaunchConfiguration user file to {}", CONFIGURATION_PATH, ex);
        }
    }

    /**
     * Returns null when nothing is cached and either settings or configuration is missing.
     */
    public Map<Class<? extends LaunchOptionBehaviour>, List<LaunchOptionBehaviour>> getSelectedBehaviours() {
        if (selectedBehaviours == null && settings != null && configuration != null) {
            final var beh = new IdentityHashMap<Class<? extends LaunchOptionBehaviour>, List<LaunchOptionBehaviour>>();
            // For each option, the value whose id equals the selected one contributes its
            // behaviours, keyed by exact runtime class. A null selection matches no non-null value
            // id. Example: two options whose selected values each carry one DisableModBehaviour
            // give a single two-element list in option order.
            for (LaunchConfigurationSettings.Option option : settings.options()) {
                final String selectedValue = configuration.selectedOptions().get(option.id());
                for (LaunchConfigurationSettings.Value value : option.values()) {
                    if (Objects.equals(value.id(), selectedValue)) {
                        for (LaunchOptionBehaviour behaviour : value.behaviours()) {
                            beh.computeIfAbsent(behaviour.getClass(), k -> new ArrayList<>()).add(behaviour);
                        }
                        break;
                    }
                }
            }
            selectedBehaviours = beh;
        }

        return selectedBehaviours;
    }

    @SuppressWarnings("unchecked")
    public <T extends LaunchOptionBehaviour> List<T> getSelectedBehaviours(Class<T> type) {
        // The unchecked cast holds because each list contains only instances whose getClass() is
        // its key. A subclass instance is not returned under its parent class, and a missing key
        // yields an empty immutable list.
        return (List<T>) getSelectedBehaviours().getOrDefault(type, List.of());
    }

}
