/*
 * Mod file reader that replaces any jar declaring a mod chosen for disabling with an empty library
 * entry. It acts only after LCBootstrapper has set operate and LCState lists DisableModBehaviour
 * entries. In every other case it returns null, which leaves the jar to other readers. The jar's
 * mods.toml text is scanned for each disabled mod id, and the jar is fully parsed only on a
 * textual hit.
 */
package com.cyvilix.launchconfiguration.service;

import com.cyvilix.launchconfiguration.data.behaviour.DisableModBehaviour;

import cpw.mods.jarhandling.JarContents;
import cpw.mods.jarhandling.SecureJar;
import cpw.mods.jarhandling.VirtualJar;

import java.io.IOException;
import java.net.URI;
import java.util.Optional;

import net.neoforged.fml.loading.moddiscovery.ModFileParser;
import net.neoforged.fml.loading.moddiscovery.ModJarMetadata;
import net.neoforged.fml.loading.moddiscovery.readers.JarModsDotTomlModFileReader;
import net.neoforged.neoforgespi.locating.IModFile;
import net.neoforged.neoforgespi.locating.IModFileReader;
import net.neoforged.neoforgespi.locating.ModFileDiscoveryAttributes;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LCModFileReader implements IModFileReader {
    private static final Logger LOGGER = LoggerFactory.getLogger(DisableModBehaviour.class);

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    @Nullable
    public IModFile read(JarContents jar, ModFileDiscoveryAttributes attributes) {
        // Before the bootstrapper has enabled the feature, or outside a client launch, no jar is
        // inspected.
        if (!LCBootstrapper.operate) return null;

        final var behaviours = LCState.get().getSelectedBehaviours(DisableModBehaviour.class);
        if (behaviours.isEmpty()) return null;

        final Optional<URI> file = jar.findFile("META-INF/neoforge.mods.toml");
        if (file.isPresent()) {
            try (final var is = file.get().toURL().openStream()) {
                // Decoded with the platform default charset, which is enough for the substring
                // check below.
                final var contents = new String(is.readAllBytes());
                for (final DisableModBehaviour behaviour : behaviours) {
                    // A substring match on raw text is only a cheap pre-filter. The parsed mod
                    // infos below confirm an exact id, so "foo" appearing inside "foobar" does not
                    // disable a mod unless one actually has the id "foo".
                    if (contents.contains(behaviour.modId())) {
                        final var mjm = new ModJarMetadata(jar);
                        final var mod = IModFile.create(SecureJar.from(jar, mjm), ModFileParser::modsTomlParser);
                        for (final var info : mod.getModInfos()) {
                            // The first behaviour and mod info with a matching id win. The virtual
                            // jar's name and package are derived from the mod id and keep the
                            // original primary path, so each disabled mod yields a distinct
                            // library.
                            if (info.getModId().equals(behaviour.modId())) {
                                LOGGER.info("Disabling mod with ID {}", behaviour.modId());
                                // Replace the disabled mod's jar with an empty library so it does not get loaded
                                return IModFile.create(new VirtualJar("launchconfiguration_disable_" + behaviour.modId(), jar.getPrimaryPath(), "com.cyvilix.launchconfiguration.disable_" + behaviour.modId()), JarModsDotTomlModFileReader::manifestParser, IModFile.Type.LIBRARY, attributes);
                            }
                        }
                    }
                }
            } catch (IOException ignored) {}
        }

        // Reached when the file is absent, no id matched, or reading failed.
        return null;
    }
}
