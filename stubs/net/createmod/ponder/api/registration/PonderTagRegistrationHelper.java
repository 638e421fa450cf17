/* Stand-in for Ponder's PonderTagRegistrationHelper (1.21.1): registers a mod's tags and adds components to tags. */
package net.createmod.ponder.api.registration;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.resources.ResourceLocation;

public final class PonderTagRegistrationHelper<T> {
    private final String modId;

    public PonderTagRegistrationHelper(String modId) { this.modId = modId; }

    public TagBuilder registerTag(String id) {
        return new TagBuilder(ResourceLocation.fromNamespaceAndPath(modId, id));
    }

    public TagMembers addToTag(ResourceLocation tag) { return new TagMembers(tag); }

    public final class TagMembers {
        private final ResourceLocation tag;

        private TagMembers(ResourceLocation tag) { this.tag = tag; }

        public TagMembers add(T component) {
            // Only appends a text line; the component is not stored in any tag as it is in Ponder.
            PonderIndex.REGISTERED.add("tagged " + component + " as " + tag);
            return this;
        }
    }
}
