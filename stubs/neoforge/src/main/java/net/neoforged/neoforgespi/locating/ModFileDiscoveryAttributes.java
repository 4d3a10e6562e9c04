package net.neoforged.neoforgespi.locating;

/**
 * Stand-in for NeoForge's discovery attributes: which locator found a mod file.
 */
public record ModFileDiscoveryAttributes(IModFileCandidateLocator locator) {
    public static final ModFileDiscoveryAttributes DEFAULT = new ModFileDiscoveryAttributes(null);

    public ModFileDiscoveryAttributes withLocator(IModFileCandidateLocator locator) {
        return new ModFileDiscoveryAttributes(locator);
    }
}
