/* Stand-in for Ponder's TagBuilder (1.21.1): a tag's fields; register() records it in PonderIndex. */
package net.createmod.ponder.api.registration;

import java.util.ArrayList;
import java.util.List;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

public final class TagBuilder {
    private final ResourceLocation id;
    private String title = "", description = "", item = null;
    private boolean inIndex;

    TagBuilder(ResourceLocation id) {
        this.id = id;
    }

    public TagBuilder title(String title) {
        this.title = title;
        return this;
    }

    public TagBuilder description(String description) {
        this.description = description;
        return this;
    }

    /** The tag's icon. */
    public TagBuilder item(ItemLike item) {
        this.item = (item instanceof Block block ? BuiltInRegistries.BLOCK.getKey(block)
                : BuiltInRegistries.ITEM.getKey(item.asItem())).toString();
        return this;
    }

    public TagBuilder addToIndex() {
        inIndex = true;
        return this;
    }

    public void register() {
        PonderIndex.TAGS.put(id, this);
    }

    public String title() { return title; }
    public String description() { return description; }
    public boolean inIndex() { return inIndex; }

    /** The icon item, then the components added to the tag. */
    public List<String> items() {
        List<String> items = new ArrayList<>(item == null ? List.of() : List.of(item));
        items.addAll(PonderIndex.TAG_MEMBERS.getOrDefault(id, List.of()));
        return items;
    }
}
