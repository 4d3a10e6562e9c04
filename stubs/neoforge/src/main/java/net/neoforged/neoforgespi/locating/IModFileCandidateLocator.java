package net.neoforged.neoforgespi.locating;

import net.neoforged.neoforgespi.ILaunchContext;

/**
 * Stand-in for NeoForge's mod file locator service.
 */
public interface IModFileCandidateLocator {
    void findCandidates(ILaunchContext context, IDiscoveryPipeline pipeline);
}
