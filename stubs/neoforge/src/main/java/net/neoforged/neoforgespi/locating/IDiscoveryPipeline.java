package net.neoforged.neoforgespi.locating;

/**
 * Stand-in for NeoForge's discovery pipeline: takes the mod files that locators find.
 */
public interface IDiscoveryPipeline {
    void addModFile(IModFile modFile);
}
