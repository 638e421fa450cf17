/* Stand-in for Minecraft's LivingEntity (1.21.1): attributes, health (dead at once at 0, removed 20 ticks later), hands. */
package net.minecraft.world.entity;

import java.util.*;

import net.minecraft.core.Holder;
import net.minecraft.nbt.*;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.*;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final ItemStack[] hands = {ItemStack.EMPTY, ItemStack.EMPTY};
    private float health;
    public int deathTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        for (Holder<Attribute> a : List.of(Attributes.MAX_HEALTH, Attributes.MOVEMENT_SPEED, Attributes.JUMP_STRENGTH))
            attributes.put(a, new AttributeInstance(a));
        health = getMaxHealth();
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.get(attribute); }

    public double getAttributeValue(Holder<Attribute> attribute) { return getAttribute(attribute).getValue(); }

    public double getAttributeBaseValue(Holder<Attribute> attribute) { return getAttribute(attribute).getBaseValue(); }

    public void setHealth(float health) { this.health = Math.max(0, Math.min(health, getMaxHealth())); }

    public final float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    public boolean isBaby() { return false; }

    public boolean isDeadOrDying() { return health <= 0; }

    @Override
    public boolean isAlive() { return super.isAlive() && !isDeadOrDying(); }

    public boolean hurt(DamageSource source, float amount) {
        if (!isAlive()) return false;
        setHealth(health - amount);
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        if (isDeadOrDying() && ++deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }

    public ItemStack getItemInHand(InteractionHand hand) { return hands[hand.ordinal()]; }

    public void setItemInHand(InteractionHand hand, ItemStack stack) { hands[hand.ordinal()] = stack; }

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }

    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        CompoundTag bases = new CompoundTag();
        // Base values go into a compound keyed by description id, while the game writes a list of
        // entries with each attribute's registry id and base. Death time is not saved here, though
        // the game keeps it as DeathTime.
        attributes.values().forEach(a -> bases.putDouble(a.getAttribute().value().getDescriptionId(), a.getBaseValue()));
        tag.put("attributes", bases);
        tag.putFloat("Health", health);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        CompoundTag bases = tag.getCompound("attributes");
        for (AttributeInstance a : attributes.values())
            if (bases.contains(a.getAttribute().value().getDescriptionId())) a.setBaseValue(bases.getDouble(a.getAttribute().value().getDescriptionId()));
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
    }
}
