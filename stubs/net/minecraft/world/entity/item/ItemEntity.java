/* Stand-in for Minecraft's ItemEntity (1.21.1): a dropped stack lying where it was dropped. */
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.*;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        item = stack;
    }

    public ItemStack getItem() { return item; }

    /**
     * Keeps only the stack, while the game also saves age, health, pickup delay, owner and
     * thrower.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { tag.put("Item", item.save(level().registryAccess())); }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { item = ItemStack.parseOptional(level().registryAccess(), tag.getCompound("Item")); }
}
