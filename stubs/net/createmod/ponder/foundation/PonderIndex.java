/* Stand-in for Ponder's PonderIndex (1.21.1): the plugins mods add and, once registerAll ran, what they registered
   (recorded, never shown). */
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.createmod.ponder.api.registration.TagBuilder;
import net.minecraft.resources.ResourceLocation;

public final class PonderIndex {
    public record StoryBoard(String component, String schematic, boolean schematicFound, String sceneId, String title,
                             List<ResourceLocation> tags) {
    }

    public static final List<PonderPlugin> PLUGINS = new ArrayList<>();
    public static final List<StoryBoard> STORYBOARDS = new ArrayList<>();
    public static final Map<ResourceLocation, TagBuilder> TAGS = new LinkedHashMap<>();
    /** Components added to a tag, which may be registered before or after. */
    public static final Map<ResourceLocation, List<String>> TAG_MEMBERS = new LinkedHashMap<>();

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
