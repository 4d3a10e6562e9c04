/*
 * Describes what the launch GUI offers: each option lists its values, and each value carries the
 * behaviours tied to choosing it. JSON is read into a JsonElement and then decoded through nested
 * codecs, from settings to options to values to behaviours. The record constructors enforce the
 * rules while this decoding happens.
 */
package com.cyvilix.launchconfiguration.data;

import com.cyvilix.launchconfiguration.data.behaviour.LaunchOptionBehaviour;
import com.cyvilix.launchconfiguration.shadow.com.google.gson.Gson;
import com.cyvilix.launchconfiguration.shadow.com.google.gson.JsonElement;
import com.cyvilix.launchconfiguration.shadow.com.mojang.serialization.Codec;
import com.cyvilix.launchconfiguration.shadow.com.mojang.serialization.JsonOps;
import com.cyvilix.launchconfiguration.shadow.com.mojang.serialization.codecs.RecordCodecBuilder;

import java.io.Reader;
import java.util.List;
import java.util.Optional;

public record LaunchConfigurationSettings(String description, List<Option> options, boolean guiOnFirstLaunch) {
    public static final Codec<LaunchConfigurationSettings> CODEC = RecordCodecBuilder.create(in -> in.group(
            Codec.STRING.fieldOf("description").forGetter(LaunchConfigurationSettings::description),
            Option.CODEC.listOf().fieldOf("options").forGetter(LaunchConfigurationSettings::options),
            Codec.BOOL.optionalFieldOf("guiOnFirstLaunch", true).forGetter(LaunchConfigurationSettings::guiOnFirstLaunch)
    ).apply(in, LaunchConfigurationSettings::new));

    public record Option(String id, String name, String description, List<Value> values) {
        public static final Codec<Option> CODEC = RecordCodecBuilder.create(in -> in.group(
                Codec.STRING.optionalFieldOf("id").forGetter(option -> Optional.of(option.id())),
                Codec.STRING.fieldOf("name").forGetter(Option::name),
                Codec.STRING.fieldOf("description").forGetter(Option::description),
                Value.CODEC.listOf().fieldOf("values").forGetter(Option::values)
        ).apply(in, Option::new));

        /**
         * With no id given, the name becomes the id, so {"name": "Shaders"} yields the id
         * "Shaders".
         */
        public Option(Optional<String> id, String name, String description, List<Value> values) {
            this(id.orElse(name), name, description, values);
        }

        /**
         * Runs on every construction, decoding included, so a settings file fails to load unless
         * each option has exactly one fallback value; two fallback values give a count of 2 and
         * throw, and none gives 0 and throws.
         */
        public Option {
            final var fallbackCount = values.stream().filter(Value::fallback).count();
            if (fallbackCount != 1)
                throw new IllegalArgumentException("Option with ID " + id + " must have exactly one fallback behaviour. Found " + fallbackCount);
        }
    }

    public record Value(String id, String name, String description, List<LaunchOptionBehaviour> behaviours, boolean fallback) {
        public static final Codec<Value> CODEC = RecordCodecBuilder.create(in -> in.group(
                Codec.STRING.optionalFieldOf("id").forGetter(value -> Optional.of(value.id())),
                Codec.STRING.fieldOf("name").forGetter(Value::name),
                Codec.STRING.fieldOf("description").forGetter(Value::description),
                LaunchOptionBehaviour.CODEC.listOf().optionalFieldOf("behaviours", List.of()).forGetter(Value::behaviours),
                Codec.BOOL.optionalFieldOf("fallback", false).forGetter(Value::fallback)
        ).apply(in, Value::new));

        public Value(Optional<String> id, String name, String description, List<LaunchOptionBehaviour> behaviours, boolean fallback) {
            this(id.orElse(name), name, description, behaviours, fallback);
        }
    }


    public static LaunchConfigurationSettings read(Reader reader) {
        final var json = new Gson().fromJson(reader, JsonElement.class);
        // A missing required field or a failed constructor check surfaces here as an exception
        // from getOrThrow, not as a partial result.
        return CODEC.decode(JsonOps.INSTANCE, json).getOrThrow().getFirst();
    }
}
