package net.brilevo.createhorsepower.blocks.crank;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;

/**
 * Mobs left with crank markers after a departure. Each server tick a pending mob whose crank is
 * loaded is either still owned by it (dropped from the queue) or released; while the crank's chunk
 * is not loaded the check is retried, for a bounded number of ticks, then the mob is released anyway.
 */
public final class WorkerRecoveryQueue {
    private static final int MAX_ATTEMPTS = 40;

    private record Pending(Mob mob, ServerLevel level, int attempts) {
    }

    private static final Map<UUID, Pending> PENDING = new LinkedHashMap<>();

    private WorkerRecoveryQueue() {
    }

    public static void enqueue(Mob mob, ServerLevel level) {
        // Enqueuing the same body again keeps its attempt count, so retries stay bounded.
        Pending current = PENDING.get(mob.getUUID());
        PENDING.put(mob.getUUID(), new Pending(mob, level, current != null && current.mob() == mob ? current.attempts() : 0));
    }

    public static void cancelRecovery(Mob mob) {
        PENDING.remove(mob.getUUID());
    }

    public static boolean isPendingForTesting(UUID uuid) {
        return PENDING.containsKey(uuid);
    }

    public static void tick(MinecraftServer server) {
        for (Pending pending : List.copyOf(PENDING.values())) {
            Mob mob = pending.mob();
            UUID uuid = mob.getUUID();
            boolean attached = WorkerAttachmentControl.hasMarker(mob);
            boolean active = WorkerActivityControl.hasMarker(mob);
            // Only the body the level indexes is handled; an unloaded or replaced one is not ours to fix.
            ServerLevel level = pending.level();
            if (mob.isRemoved() || level.getEntity(uuid) != mob
                    || (!attached && !active)) {
                PENDING.remove(uuid, pending);
                continue;
            }
            Boolean attachmentOwned = attached ? owned(server, mob, WorkerAttachmentControl.KEY,
                    WorkerAttachmentControl.markerCrankPos(mob), WorkerAttachmentControl.markerCrankUuid(mob)) : Boolean.TRUE;
            Boolean activityOwned = active ? owned(server, mob, WorkerActivityControl.KEY,
                    WorkerActivityControl.markerCrankPos(mob), WorkerActivityControl.markerCrankUuid(mob)) : Boolean.TRUE;
            if ((attachmentOwned == null || activityOwned == null) && pending.attempts() + 1 < MAX_ATTEMPTS) {
                PENDING.put(uuid, new Pending(mob, level, pending.attempts() + 1));
                continue;
            }
            PENDING.remove(uuid, pending);
            if (!Boolean.TRUE.equals(attachmentOwned)) WorkerAttachmentControl.recoverAfterTimeout(mob, level);
            if (!Boolean.TRUE.equals(activityOwned) && WorkerActivityControl.hasMarker(mob)) {
                WorkerActivityControl.releaseFromMarker(mob);
            }
        }
    }

    /**
     * Whether the crank a marker names holds this mob as its worker: null while that crank's chunk
     * is not loaded (never loaded here), false for a missing or different crank.
     */
    private static Boolean owned(MinecraftServer server, Mob mob, String key, BlockPos pos, UUID crankUuid) {
        if (pos == null || crankUuid == null) return false;
        String dimension = mob.getPersistentData().getCompound(key).getString("CrankDimension");
        ServerLevel crankLevel = null;
        for (ServerLevel candidate : server.getAllLevels()) {
            if (dimension.isEmpty() ? candidate == mob.level() : dimension.equals(candidate.dimension().location().toString())) {
                crankLevel = candidate;
            }
        }
        if (crankLevel == null) return false;
        if (!crankLevel.hasChunkAt(pos)) return null;
        return crankLevel.getBlockEntity(pos) instanceof AbstractHorseCrankBlockEntity crank
                && crankUuid.equals(crank.engine().crankInstanceUuid())
                && mob.getUUID().equals(crank.engine().getWorkerUuid());
    }
}
