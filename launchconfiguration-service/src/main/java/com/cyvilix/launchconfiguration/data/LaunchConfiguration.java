/*
 * Holds the player's choices as a map from option id to chosen value id, and converts them to and
 * from JSON through one codec shared by read and save.
 */
package com.cyvilix.launchconfiguration.data;

import com.cyvilix.launchconfiguration.shadow.com.google.gson.Gson;
import com.cyvilix.launchconfiguration.shadow.com.google.gson.JsonElement;
import com.cyvilix.launchconfiguration.shadow.com.mojang.serialization.Codec;
import com.cyvilix.launchconfiguration.shadow.com.mojang.serialization.JsonOps;
import com.cyvilix.launchconfiguration.shadow.com.mojang.serialization.codecs.RecordCodecBuilder;

import java.io.Reader;
import java.io.Writer;
import java.util.Map;

public record LaunchConfiguration(Map<String, String> selectedOptions) {
    public static final Codec<LaunchConfiguration> CODEC = RecordCodecBuilder.create(in -> in.group(
            Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("selectedOptions", Map.of()).forGetter(LaunchConfiguration::selectedOptions)
    ).apply(in, LaunchConfiguration::new));

    public static LaunchConfiguration read(Reader reader) {
        final var obj = new Gson().fromJson(reader, JsonElement.class);
        // Returns null instead of a record when the input is empty or is the JSON literal null,
        // which is what LCGuiMain writes when the dialog is closed without saving.
        if (obj == null || obj.isJsonNull()) return null;
        return CODEC.decode(JsonOps.INSTANCE, obj).getOrThrow().getFirst();
    }

    public void save(Writer writer) {
        final var json = CODEC.encodeStart(JsonOps.INSTANCE, this).getOrThrow();
        new Gson().toJson(json, writer);
    }

}
