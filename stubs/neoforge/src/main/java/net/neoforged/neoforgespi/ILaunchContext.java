package net.neoforged.neoforgespi;

/**
 * Stand-in for NeoForge's launch context, handed to mod file locators.
 */
public interface ILaunchContext {
}
