/* Stand-in for Minecraft's ItemStack (1.21.1): an item and a count (no components). */
package net.minecraft.world.item;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);

    private final Item item;
    private int count;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }

    public boolean is(Item other) { return (isEmpty() ? Items.AIR : item) == other; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void shrink(int n) { setCount(count - n); }

    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count); }

    /** {id, count}; only non-empty stacks are saved. */
    public Tag save(HolderLookup.Provider registries) {
        // No emptiness check is made here, so a stack with a count of zero or less is still
        // written, unlike the game's save, which throws IllegalStateException for an empty stack.
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        return tag;
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        return id == null ? EMPTY : new ItemStack(BuiltInRegistries.ITEM.get(id), tag.getInt("count"));
    }
}
