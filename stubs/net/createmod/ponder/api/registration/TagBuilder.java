/* Stand-in for Ponder's TagBuilder (1.21.1): a tag's fields; register() records the tag in PonderIndex. */
package net.createmod.ponder.api.registration;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public final class TagBuilder {
    private final ResourceLocation id;
    private String title, description, icon;
    private boolean inIndex;

    TagBuilder(ResourceLocation id) { this.id = id; }

    public TagBuilder title(String title) {
        this.title = title;
        return this;
    }

    public TagBuilder description(String description) {
        this.description = description;
        return this;
    }

    public TagBuilder item(ItemLike item) {
        icon = "" + BuiltInRegistries.ITEM.getKey(item.asItem());
        return this;
    }

    public TagBuilder addToIndex() {
        inIndex = true;
        return this;
    }

    public void register() {
        // Appends one text line instead of building a Ponder tag; any field that was never set
        // prints as null.
        PonderIndex.REGISTERED.add("tag " + id + " \"" + title + "\" (" + description + ") icon " + icon + (inIndex ? ", in index" : ""));
    }
}
