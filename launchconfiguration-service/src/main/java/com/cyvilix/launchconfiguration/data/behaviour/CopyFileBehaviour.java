/*
 * A behaviour that copies one file to another path at boot, decoded from an object with from and
 * to path strings.
 */
package com.cyvilix.launchconfiguration.data.behaviour;

import com.cyvilix.launchconfiguration.shadow.com.mojang.serialization.Codec;
import com.cyvilix.launchconfiguration.shadow.com.mojang.serialization.MapCodec;
import com.cyvilix.launchconfiguration.shadow.com.mojang.serialization.codecs.RecordCodecBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public record CopyFileBehaviour(String from, String to) implements LaunchOptionBehaviour {
    public static final MapCodec<CopyFileBehaviour> CODEC = RecordCodecBuilder.mapCodec(in -> in.group(
            Codec.STRING.fieldOf("from").forGetter(CopyFileBehaviour::from),
            Codec.STRING.fieldOf("to").forGetter(CopyFileBehaviour::to)
    ).apply(in, CopyFileBehaviour::new));

    @Override
    public void bootApply() {
        // Relative paths resolve against the process working directory.
        final var from = Path.of(from());
        final var to = Path.of(to());
        try {
            // A bare file name has no parent, so directory creation is skipped; otherwise missing
            // directories are created first, and REPLACE_EXISTING lets the copy overwrite the
            // target on every boot.
            if (to.getParent() != null)
                Files.createDirectories(to.getParent());
            Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            // Wrapped as unchecked because bootApply declares no exceptions.
            throw new RuntimeException("Failed to copy file from " + from + " to " + to, ex);
        }
    }

    @Override
    public MapCodec<? extends LaunchOptionBehaviour> codec() {
        return CODEC;
    }
}
