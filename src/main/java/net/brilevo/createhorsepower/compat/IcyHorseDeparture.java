/*
 * Detaches a horse from the crank named by its saved markers and then clears or re-queues the
 * markers' recovery. The attachment marker wins over the activity marker as the source of the
 * crank position, crank instance UUID and dimension. Every server level allowed by that dimension
 * is searched for a loaded crank whose instance and worker match. Where the crank lies in another
 * dimension, a no-drop policy is stored in that level so the later detach there returns no items.
 * After the detach, any marker still on the horse sends it to WorkerRecoveryQueue; otherwise a
 * pending recovery is cancelled.
 */
package net.brilevo.createhorsepower.compat;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.brilevo.createhorsepower.blocks.crank.AbstractHorseCrankBlockEntity;
import net.brilevo.createhorsepower.blocks.crank.WorkerActivityControl;
import net.brilevo.createhorsepower.blocks.crank.WorkerAttachmentControl;
import net.brilevo.createhorsepower.blocks.crank.WorkerRecoveryQueue;
import net.brilevo.createhorsepower.platform.CHPApi;
import net.brilevo.createhorsepower.platform.DeferredDetachStore;

public final class IcyHorseDeparture {
    private IcyHorseDeparture() {}
    public static void release(AbstractHorse horse) {
        // Nothing happens unless the horse is in a server level, the level's entity index resolves
        // its UUID to this same object (not a stale copy), and it carries at least one of the two
        // markers.
        if (!(horse.level() instanceof ServerLevel level)
                || level.getEntity(horse.getUUID()) != horse
                || (!WorkerAttachmentControl.hasMarker(horse) && !WorkerActivityControl.hasMarker(horse))) { return; }
        boolean hasAttachment = WorkerAttachmentControl.hasMarker(horse);
        // An attachment marker takes precedence over the activity marker.
        BlockPos expectedPos = hasAttachment ? WorkerAttachmentControl.markerCrankPos(horse) : WorkerActivityControl.markerCrankPos(horse);
        UUID crankUuid = hasAttachment ? WorkerAttachmentControl.markerCrankUuid(horse) : WorkerActivityControl.markerCrankUuid(horse);
        // A missing "CrankDimension" key reads as an empty string, and the empty case is handled
        // separately below, with no level filtering and no policy writes during the search.
        String sourceDimension = horse.getPersistentData()
                .getCompound(hasAttachment ? WorkerAttachmentControl.KEY : WorkerActivityControl.KEY)
                .getString("CrankDimension");
        AbstractHorseCrankBlockEntity sourceCrank = null;
        ServerLevel sourceLevel = null;
        // Items drop by default; only a stored deferred-detach policy consulted below can lower
        // this to false.
        boolean dropItems = true;
        if (expectedPos != null && crankUuid != null) {
            for (ServerLevel candidate : level.getServer().getAllLevels()) {
                if (!sourceDimension.isEmpty()
                        && !sourceDimension.equals(candidate.dimension().location().toString())) { continue; }
                // Only a level other than the horse's own, and only with a known dimension, gets a
                // policy written. The entry is written when none exists or the existing one names
                // this same crank position and instance, so a foreign crank's policy is never
                // overwritten.
                if (candidate != level && !sourceDimension.isEmpty()) {
                    var existingPolicy = CHPApi.deferredDetaches().get(candidate, horse.getUUID());
                    dropItems = DeferredDetachStore.effectiveDropPolicy(existingPolicy, expectedPos, crankUuid, dropItems);
                    if (existingPolicy == null || existingPolicy.matches(expectedPos, crankUuid)) {
                        // Record a no-drop detach policy in the source dimension.
                        CHPApi.deferredDetaches().put(candidate, horse.getUUID(),
                                new DeferredDetachStore.Entry(expectedPos, crankUuid, false));
                    }
                }
                // A candidate counts only if its chunk is loaded, the block is a horse crank, the
                // crank's instance UUID equals the marker's, and its engine still names this horse
                // as worker.
                if (!candidate.hasChunkAt(expectedPos)
                        || !(candidate.getBlockEntity(expectedPos) instanceof AbstractHorseCrankBlockEntity candidateCrank)
                        || !crankUuid.equals(candidateCrank.engine().crankInstanceUuid())
                        || !horse.getUUID().equals(candidateCrank.engine().getWorkerUuid())) { continue; }
                // A second match makes the source ambiguous, so both are discarded and no crank is
                // detached.
                if (sourceCrank != null) { sourceCrank = null; sourceLevel = null; break; }
                sourceCrank = candidateCrank;
                sourceLevel = candidate;
            }
        }
        if (sourceCrank != null) {
            // With no dimension in the marker, the stored policy is read only after the crank has
            // been found in a different level.
            if (sourceLevel != level && sourceDimension.isEmpty()) {
                // Markers without a dimension: apply any policy the source level already holds.
                dropItems = DeferredDetachStore.effectiveDropPolicy(
                        CHPApi.deferredDetaches().get(sourceLevel, horse.getUUID()), expectedPos, crankUuid, dropItems);
            }
            // Items can drop only when the crank shares the horse's level. For example, a crank
            // found in another dimension always detaches with false, whatever dropItems says.
            sourceCrank.detachWorker(sourceLevel == level && dropItems);
        }
        // If the horse still carries an attachment marker after the crank detach, or no crank was
        // found, the attachment is recovered directly on the horse using the same drop decision.
        if (WorkerAttachmentControl.hasMarker(horse)) {
            WorkerAttachmentControl.recoverAfterTimeout(horse, level, dropItems);
        }
        // The activity marker is released only when it names exactly this crank position and
        // instance.
        if (WorkerActivityControl.isOwnedBy(horse, expectedPos, crankUuid)) {
            WorkerActivityControl.releaseFromMarker(horse);
        }
        // Any marker left at this point means the release was incomplete, so the horse is queued
        // for a later retry; a clean horse has its pending retry removed.
        if (WorkerAttachmentControl.hasMarker(horse) || WorkerActivityControl.hasMarker(horse)) {
            WorkerRecoveryQueue.enqueue(horse, level);
        } else { WorkerRecoveryQueue.cancelRecovery(horse); }
    }
}
