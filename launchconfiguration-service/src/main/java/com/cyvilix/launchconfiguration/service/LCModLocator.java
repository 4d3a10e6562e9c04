/*
 * Adds the mod jar embedded in this service to mod discovery. It lists META-INF/jarjar under this
 * service's own code location (via GuiSpawner.getPathInJar) and takes an entry whose name ends
 * with "-mod.jar". That entry is wrapped as a mod file tagged with this locator and handed to the
 * pipeline. With no match, orElseThrow throws NoSuchElementException, and a listing I/O error is
 * rethrown unchecked.
 */
package com.cyvilix.launchconfiguration.service;

import cpw.mods.jarhandling.JarContents;
import cpw.mods.jarhandling.SecureJar;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.neoforged.fml.loading.moddiscovery.ModFileParser;
import net.neoforged.fml.loading.moddiscovery.ModJarMetadata;
import net.neoforged.neoforgespi.ILaunchContext;
import net.neoforged.neoforgespi.locating.IDiscoveryPipeline;
import net.neoforged.neoforgespi.locating.IModFile;
import net.neoforged.neoforgespi.locating.IModFileCandidateLocator;
import net.neoforged.neoforgespi.locating.ModFileDiscoveryAttributes;

public class LCModLocator implements IModFileCandidateLocator {
    @Override
    public void findCandidates(ILaunchContext context, IDiscoveryPipeline pipeline) {
        final Path jarPath;
        try (Stream<Path> stream = Files.list(GuiSpawner.getPathInJar().resolve("META-INF/jarjar"))) {
            // Files.list has no defined order, so with several "-mod.jar" entries the one chosen
            // depends on directory listing order.
            jarPath = stream.filter(p -> p.toString().endsWith("-mod.jar")).findFirst().orElseThrow();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }

        final var contents = JarContents.of(jarPath);
        final var mjm = new ModJarMetadata(contents);
        final var mod = IModFile.create(SecureJar.from(contents, mjm), ModFileParser::modsTomlParser, ModFileDiscoveryAttributes.DEFAULT.withLocator(this));
        // The metadata needs a back-reference to its mod file, and that reference can only be set
        // after create, which itself takes the metadata.
        mjm.setModFile(mod);
        pipeline.addModFile(mod);
    }
}
