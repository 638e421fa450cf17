package net.brilevo.createhorsepower.blocks.crank;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Mob;

/**
 * Turns a working animal's AI off while a crank walks it, and back to exactly what it was before.
 * The marker lives in the mob's persistent data, so the original value survives unloads and saves.
 */
public final class WorkerActivityControl {
    public static final String KEY = "createhorsepower:crank_ai_suppression";

    private WorkerActivityControl() {
    }

    public static boolean hasMarker(Mob mob) {
        return CrankMarker.has(mob, KEY);
    }

    public static BlockPos markerCrankPos(Mob mob) {
        return CrankMarker.pos(mob, KEY);
    }

    public static UUID markerCrankUuid(Mob mob) {
        return CrankMarker.uuid(mob, KEY);
    }

    public static boolean isOwnedBy(Mob mob, BlockPos pos, UUID crankUuid) {
        return hasMarker(mob) && pos != null && crankUuid != null
                && pos.equals(markerCrankPos(mob)) && crankUuid.equals(markerCrankUuid(mob));
    }

    /**
     * Takes the mob's AI for the crank; returns false when that crank already holds it. A marker of
     * another crank is taken over but keeps its original value, which is the mob's real baseline.
     */
    public static boolean acquire(Mob mob, BlockPos pos, UUID crankUuid) {
        if (isOwnedBy(mob, pos, crankUuid)) return false;
        boolean original = hasMarker(mob) ? CrankMarker.get(mob, KEY).getBoolean("OriginalNoAi") : mob.isNoAi();
        CompoundTag marker = CrankMarker.create(mob, pos, crankUuid);
        marker.putBoolean("OriginalNoAi", original);
        mob.getPersistentData().put(KEY, marker);
        mob.setNoAi(true);
        return true;
    }

    /** Restores the AI the mob had before any crank took it and forgets the marker. */
    public static void releaseFromMarker(Mob mob) {
        if (!hasMarker(mob)) return;
        mob.setNoAi(CrankMarker.get(mob, KEY).getBoolean("OriginalNoAi"));
        mob.getPersistentData().remove(KEY);
    }
}
