/*
 * Runs early in client startup as a graphics bootstrapper: it makes sure a usable launch
 * configuration exists, then applies the selected behaviours. It skips non-client launch targets
 * and stops when LCState has no settings file. When the stored configuration is missing or names
 * unknown option values, it either blocks on the GUI or keeps what is stored. It then fills in
 * fallbacks, stores the result in LCState and saves it to disk. The static operate flag it sets is
 * what lets LCModFileReader act later.
 */
package com.cyvilix.launchconfiguration.service;

import com.cyvilix.launchconfiguration.data.LaunchConfiguration;
import com.cyvilix.launchconfiguration.data.LaunchConfigurationSettings;
import com.cyvilix.launchconfiguration.data.behaviour.LaunchOptionBehaviour;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.neoforgespi.earlywindow.GraphicsBootstrapper;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LCBootstrapper implements GraphicsBootstrapper {
    private static final Logger LOGGER = LoggerFactory.getLogger(LCBootstrapper.class);

    /**
     * Becomes true only once a client target has loaded settings. While it is false,
     * LCModFileReader returns null for every jar.
     */
    static boolean operate;

    @Override
    public String name() {
        return "launchconfiguration";
    }

    @Override
    public void bootstrap(String[] arguments) {
        // The loop stops at length - 1 so that arguments[i + 1] stays in range. A trailing
        // "--launchTarget" with no value is ignored, and when the flag is absent the launch is
        // treated as a client.
        for (int i = 0; i < arguments.length - 1; i++) {
            if (arguments[i].equals("--launchTarget")) {
                final var launchTarget = arguments[i + 1];
                // For example, a target of "forgeserver" logs and returns before LCState is
                // created, leaving operate false.
                if (!List.of("forgeclient", "forgeclientuserdev", "forgeclientdev").contains(launchTarget)) {
                    LOGGER.debug("Found non-client environment {}, skipping launch configuration setup....", launchTarget);
                    return;
                }
            }
        }

        final var state = LCState.get();

        final var settings = state.getSettings();
        if (settings == null) return;

        operate = true;

        var configuration = state.getConfiguration();

        boolean overwriteConfig = false;
        // Both branches set overwriteConfig under the same two conditions: no configuration, or a
        // configuration that fails requiresReconfiguration. guiOnFirstLaunch only changes the log
        // text here and, below, whether the GUI is spawned.
        if (settings.guiOnFirstLaunch()) {
            if (configuration == null) {
                LOGGER.debug("Opening LaunchConfiguration GUI on first launch");
                overwriteConfig = true;
            } else if (requiresReconfiguration(settings, configuration)) {
                LOGGER.debug("Opening LaunchConfiguration GUI as settings changed");
                overwriteConfig = true;
            }
        } else {
            if (configuration == null) {
                LOGGER.debug("Using fallback LaunchConfiguration options on first launch as gui is not configured to open on first launch");
                overwriteConfig = true;
            } else if (requiresReconfiguration(settings, configuration)) {
                LOGGER.debug("Adjusting LaunchConfiguration options without GUI as settings changed");
                overwriteConfig = true;
            }
        }

        if (overwriteConfig) {
            // With the GUI enabled, blocks bootstrap until the GUI process exits. Without it, the
            // stored configuration, like a null result, only gets fallbacks filled in below.
            if (settings.guiOnFirstLaunch())
                configuration = GuiSpawner.spawn(false).join();
            configuration = sanitizeConfiguration(settings, configuration);
            // setConfiguration runs before the save and clears LCState's behaviour cache, so the
            // bootApply pass below is computed from the new map.
            state.setConfiguration(configuration);
            state.saveConfiguration(configuration);
        } else {
            LOGGER.debug("LaunchConfiguration options are up-to-date, using {}", configuration);
        }

        // Calls bootApply on every selected behaviour, grouped by exact behaviour class. Within a
        // class, the order follows the options' order in the settings.
        state.getSelectedBehaviours().values().forEach(v -> v.forEach(LaunchOptionBehaviour::bootApply));
    }

    /**
     * Keeps every existing entry, even one whose value is unknown, and adds the first fallback
     * value for each option with no entry. Options without a fallback stay absent. Example: option
     * A has values x and y (fallback) and option B has value p (fallback); null gives {A:y, B:p},
     * and {A:x} gives {A:x, B:p}.
     */
    private static LaunchConfiguration sanitizeConfiguration(LaunchConfigurationSettings settings, @Nullable LaunchConfiguration configuration) {
        final var newMap = configuration == null ? new HashMap<String, String>() : new HashMap<>(configuration.selectedOptions());
        for (LaunchConfigurationSettings.Option option : settings.options()) {
            if (!newMap.containsKey(option.id())) {
                for (LaunchConfigurationSettings.Value value : option.values()) {
                    if (value.fallback()) {
                        newMap.put(option.id(), value.id());
                        break;
                    }
                }
            }
        }

        return new LaunchConfiguration(newMap);
    }

    /**
     * Returns true as soon as any option has no entry or has an id matching none of its value ids.
     * Entries for options absent from the settings are ignored. Example: with A's values x and y,
     * {A:q} returns true.
     */
    private static boolean requiresReconfiguration(LaunchConfigurationSettings settings, LaunchConfiguration configuration) {
        for (LaunchConfigurationSettings.Option option : settings.options()) {
            final String value = configuration.selectedOptions().get(option.id());
            if (value == null) return true;
            boolean ok = false;
            for (LaunchConfigurationSettings.Value optValue : option.values()) {
                if (optValue.id().equals(value)) {
                    ok = true;
                    break;
                }
            }

            if (!ok) return true;
        }

        return false;
    }
}
