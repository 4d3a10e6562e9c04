package net.neoforged.neoforgespi.earlywindow;

/**
 * Stand-in for NeoForge's GraphicsBootstrapper service: called with the game arguments before the
 * game window opens.
 */
public interface GraphicsBootstrapper {
    String name();

    void bootstrap(String[] arguments);
}
