package net.brilevo.createhorsepower.blocks.crank;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Mob;

/**
 * What the attachment and the activity marker share: a compound in the mob's persistent data that
 * names one crank by position, instance and dimension. Reading never creates a marker.
 */
final class CrankMarker {
    private CrankMarker() {
    }

    static CompoundTag get(Mob mob, String key) {
        return mob.getPersistentData().getCompound(key);
    }

    static boolean has(Mob mob, String key) {
        return mob.getPersistentData().contains(key, Tag.TAG_COMPOUND);
    }

    static BlockPos pos(Mob mob, String key) {
        return has(mob, key) ? NbtUtils.readBlockPos(get(mob, key), "CrankPos").orElse(null) : null;
    }

    static UUID uuid(Mob mob, String key) {
        CompoundTag marker = get(mob, key);
        return has(mob, key) && marker.hasUUID("CrankUuid") ? marker.getUUID("CrankUuid") : null;
    }

    /** A marker naming the crank at {@code pos} in the mob's own level; the caller adds the rest. */
    static CompoundTag create(Mob mob, BlockPos pos, UUID crankUuid) {
        CompoundTag marker = new CompoundTag();
        marker.put("CrankPos", NbtUtils.writeBlockPos(pos));
        marker.putUUID("CrankUuid", crankUuid);
        marker.putString("CrankDimension", mob.level().dimension().location().toString());
        return marker;
    }
}
