/*
 * A behaviour that holds only a mod id, encoded as an object with a single modId field; it keeps
 * the interface's no-op bootApply.
 */
package com.cyvilix.launchconfiguration.data.behaviour;

import com.cyvilix.launchconfiguration.shadow.com.mojang.serialization.Codec;
import com.cyvilix.launchconfiguration.shadow.com.mojang.serialization.MapCodec;

public record DisableModBehaviour(String modId) implements LaunchOptionBehaviour {
    public static final MapCodec<DisableModBehaviour> CODEC = Codec.STRING.fieldOf("modId").xmap(DisableModBehaviour::new, DisableModBehaviour::modId);

    @Override
    public MapCodec<? extends LaunchOptionBehaviour> codec() {
        return CODEC;
    }
}
