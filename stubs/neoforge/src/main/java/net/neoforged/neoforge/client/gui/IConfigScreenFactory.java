package net.neoforged.neoforge.client.gui;

import net.neoforged.fml.ModContainer;

/**
 * Stand-in for NeoForge's config screen factory: called by the mod list's Config button with the
 * mod's container and the current screen, returns the screen to show.
 */
public interface IConfigScreenFactory<S> {
    S createScreen(ModContainer container, S modListScreen);
}
