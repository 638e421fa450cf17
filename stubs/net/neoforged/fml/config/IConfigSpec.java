/* Stand-in for NeoForge's IConfigSpec (21.1): what ModContainer.registerConfig accepts. */
package net.neoforged.fml.config;

public interface IConfigSpec {
}
