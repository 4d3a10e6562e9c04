/*
 * Common type for the actions a value can trigger, with one polymorphic codec that picks the
 * concrete codec by a type name.
 */
package com.cyvilix.launchconfiguration.data.behaviour;

import com.cyvilix.launchconfiguration.shadow.com.mojang.serialization.Codec;
import com.cyvilix.launchconfiguration.shadow.com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.stream.Collectors;

public interface LaunchOptionBehaviour {
    Map<String, MapCodec<? extends LaunchOptionBehaviour>> REGISTRY = Map.of(
            "disable_mod", DisableModBehaviour.CODEC,
            "copy_file", CopyFileBehaviour.CODEC
    );
    Map<MapCodec<? extends LaunchOptionBehaviour>, String> INVERSE = REGISTRY.entrySet().stream().collect(Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey));
    /**
     * Encodes as a "type" key plus the concrete fields, e.g. {"type": "disable_mod", "modId":
     * ...}. The reverse lookup goes by codec instance, so codec() must return the exact registered
     * CODEC.
     */
    Codec<LaunchOptionBehaviour> CODEC = Codec.STRING.dispatch(behaviour -> INVERSE.get(behaviour.codec()), REGISTRY::get);

    MapCodec<? extends LaunchOptionBehaviour> codec();

    /**
     * Applied during boot.
     */
    default void bootApply() {}
}
