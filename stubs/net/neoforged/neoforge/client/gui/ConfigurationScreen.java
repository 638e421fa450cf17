/* Stand-in for NeoForge's ConfigurationScreen (21.1): lists every entry of the mod's registered configs
   as "path = value" (nothing is drawn). */
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ConfigurationScreen extends Screen {
    private final List<String> entries = new ArrayList<>();

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.literal(mod.getModId() + " configuration"));
        for (IConfigSpec spec : mod.getConfigs()) {
            if (spec instanceof ModConfigSpec config) {
                for (ModConfigSpec.BooleanValue value : config.values()) {
                    entries.add(String.join(".", value.getPath()) + " = " + value.get());
                }
            }
        }
    }

    /** The entries the screen shows, one line each. */
    public List<String> entries() { return entries; }
}
