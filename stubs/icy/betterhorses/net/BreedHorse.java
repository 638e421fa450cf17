/* Stand-in for a breed horse of the optional horse mod (icys-better-horses:<breed>): a plain Horse with an
 * owner and gear slots, both saved with the entity. */
package icy.betterhorses.net;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class BreedHorse extends Horse implements IHorseData {
    /** The cart slot, the last of the gear slots. */
    private static final int CART_SLOT = 3;

    private final SimpleContainer gear = new SimpleContainer(CART_SLOT + 1);
    private UUID owner;

    public BreedHorse(EntityType<? extends Horse> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean bh_mayHandle(UUID player) {
        return owner == null || owner.equals(player);
    }

    @Override
    public boolean bh_hasCartGear() {
        return !gear.getItem(CART_SLOT).isEmpty();
    }

    @Override
    public void bh_setOwner(UUID owner) {
        this.owner = owner;
    }

    @Override
    public SimpleContainer bh_getGearContainer() {
        return gear;
    }

    /** Leaving the level leaves a record behind: a death for revival, an unload for a snapshot respawn. */
    @Override
    public void remove(RemovalReason reason) {
        HorseManagement.record(this, reason);
        super.remove(reason);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (owner != null) tag.putUUID("bh_Owner", owner);
        CompoundTag slots = new CompoundTag();
        for (int slot = 0; slot <= CART_SLOT; slot++) {
            ItemStack stack = gear.getItem(slot);
            if (!stack.isEmpty()) slots.put(Integer.toString(slot), stack.save(level().registryAccess()));
        }
        tag.put("bh_Gear", slots);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        owner = tag.hasUUID("bh_Owner") ? tag.getUUID("bh_Owner") : null;
        CompoundTag slots = tag.getCompound("bh_Gear");
        for (int slot = 0; slot <= CART_SLOT; slot++) {
            gear.setItem(slot, ItemStack.parseOptional(level().registryAccess(), slots.getCompound(Integer.toString(slot))));
        }
    }
}
