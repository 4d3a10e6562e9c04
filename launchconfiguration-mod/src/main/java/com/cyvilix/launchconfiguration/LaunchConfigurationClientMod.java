/*
 * Client-only mod entry that hooks the config-screen button to a GUI from GuiSpawner and saves any
 * configuration it returns; an atomic flag allows one such GUI at a time.
 */
package com.cyvilix.launchconfiguration;

import com.cyvilix.launchconfiguration.service.GuiSpawner;
import com.cyvilix.launchconfiguration.service.LCState;

import java.util.concurrent.atomic.AtomicBoolean;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod(value = LaunchConfigurationClientMod.MOD_ID, dist = Dist.CLIENT)
public class LaunchConfigurationClientMod {
    public static final String MOD_ID = "launchconfiguration";

    private static final AtomicBoolean GUI_OPENED = new AtomicBoolean();

    public LaunchConfigurationClientMod(ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class, (screen, parent) -> {
            // Only the caller that flips the flag from false spawns the GUI, so clicks while it is
            // open are ignored.
            if (GUI_OPENED.compareAndSet(false, true))
                GuiSpawner.spawn(true).whenComplete((conf, thr) -> {
                    if (conf != null)
                        LCState.get().saveConfiguration(conf);
                    // Reset even on failure or a null result, so the GUI can open again.
                    GUI_OPENED.set(false);
                });
            // Returning the parent opens no new screen.
            return parent;
        });

    }
}
