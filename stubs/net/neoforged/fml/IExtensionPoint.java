/* Stand-in for NeoForge's IExtensionPoint (21.1): marker of the extensions a ModContainer holds. */
package net.neoforged.fml;

public interface IExtensionPoint {
}
