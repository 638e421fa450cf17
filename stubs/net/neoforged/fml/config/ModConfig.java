/* Stand-in for NeoForge's ModConfig (21.1): only the config types. */
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {
    }

    public enum Type {
        COMMON
    }
}
