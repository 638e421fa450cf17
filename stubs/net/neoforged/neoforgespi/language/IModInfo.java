/* Stand-in for NeoForge's IModInfo (21.1): a mod's metadata; only the version is read. */
package net.neoforged.neoforgespi.language;

import org.apache.maven.artifact.versioning.ArtifactVersion;

public interface IModInfo {
    ArtifactVersion getVersion();
}
