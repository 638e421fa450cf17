/* Stand-in for Ponder's PonderIndex (1.21.1): the plugins mods add and, once registerAll ran, what they registered,
   one line each (recorded, never shown). */
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.List;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;

public final class PonderIndex {
    public static final List<PonderPlugin> PLUGINS = new ArrayList<>();
    /** "storyboard ...", "tag ..." and "tagged ..." lines; a missing schematic says MISSING. */
    public static final List<String> REGISTERED = new ArrayList<>();

    private PonderIndex() {
    }

    public static void addPlugin(PonderPlugin plugin) {
        PLUGINS.add(plugin);
    }

    /** Hands every plugin its helpers, tags first so scenes may name them. */
    public static void registerAll() {
        for (PonderPlugin plugin : PLUGINS) {
            plugin.registerTags(new PonderTagRegistrationHelper<>(plugin.getModId()));
            plugin.registerScenes(new PonderSceneRegistrationHelper<>(plugin.getModId()));
        }
    }
}
