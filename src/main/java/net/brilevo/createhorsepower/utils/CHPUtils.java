package net.brilevo.createhorsepower.utils;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Leashable;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.brilevo.createhorsepower.platform.CHPApi;
import net.brilevo.createhorsepower.platform.DeferredDetachStore;

/** Leash helpers shared by the crank and the recovery paths. */
public final class CHPUtils {
    private CHPUtils() {
    }

    /**
     * Removes the leash from the worker's indexed body to the knot at {@code pos}. The lead drops
     * only if asked and no settled no-drop detach for that crank position is stored; the stored
     * entry stays, since the attachment item it also governs is not handled here.
     */
    public static boolean cleanUpLeash(Level level, BlockPos pos, UUID workerUuid, boolean dropLead) {
        if (!(level instanceof ServerLevel server) || !(server.getEntity(workerUuid) instanceof Mob mob)) return false;
        DeferredDetachStore.Entry stored = CHPApi.deferredDetaches().get(level, workerUuid);
        boolean settledNoDrop = stored != null && stored.pos().equals(pos) && !stored.dropLead();
        return removeLeash(mob, pos, dropLead && !settledNoDrop);
    }

    /**
     * Removes this mob's leash to the knot at {@code knotPos}, whether held or still pending from a
     * save (a loaded body restores its leash only on a later tick). Returns whether one was removed.
     */
    public static boolean removeLeash(Mob mob, BlockPos knotPos, boolean dropLead) {
        Leashable.LeashData data = mob.getLeashData();
        if (data == null) return false;
        if (data.leashHolder != null) {
            if (!(data.leashHolder instanceof LeashFenceKnotEntity knot) || !knot.getPos().equals(knotPos)) return false;
            mob.dropLeash(true, dropLead);
            return true;
        }
        if (data.delayedLeashInfo == null || !data.delayedLeashInfo.right().filter(knotPos::equals).isPresent()) {
            return false;
        }
        // A pending leash has no holder yet, so dropLeash would ignore it.
        mob.setLeashData(null);
        if (dropLead) mob.spawnAtLocation(Items.LEAD);
        return true;
    }
}
