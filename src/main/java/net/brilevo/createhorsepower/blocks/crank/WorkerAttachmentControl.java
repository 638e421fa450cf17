package net.brilevo.createhorsepower.blocks.crank;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.brilevo.createhorsepower.content.attachment.AttachmentProfile;
import net.brilevo.createhorsepower.platform.CHPApi;
import net.brilevo.createhorsepower.platform.DeferredDetachStore;
import net.brilevo.createhorsepower.utils.CHPUtils;

/**
 * The worker's side of an attachment: a marker in its persistent data naming the crank and holding
 * the item the attachment consumed. Because it travels with the body (unloads, saves, recalls), the
 * item is returned from here, once, by whoever releases the body.
 */
public final class WorkerAttachmentControl {
    public static final String KEY = "createhorsepower:crank_attachment";

    private WorkerAttachmentControl() {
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

    /** Records the attachment; the crank is in the mob's level. */
    public static void markAttached(Mob mob, BlockPos pos, UUID crankUuid, AttachmentProfile profile,
                                    ItemStack stack, boolean consumed) {
        CompoundTag marker = CrankMarker.create(mob, pos, crankUuid);
        marker.putString("Profile", profile.id().toString());
        if (!stack.isEmpty()) marker.put("Item", stack.save(mob.level().registryAccess()));
        marker.putBoolean("Consumed", consumed && !stack.isEmpty());
        mob.getPersistentData().put(KEY, marker);
    }

    public static void recoverAfterTimeout(Mob mob, Level level) {
        recoverAfterTimeout(mob, level, true);
    }

    /**
     * Releases a body from the crank its marker names without needing that crank (it may be
     * unloaded or gone; nothing here loads a chunk). A settled no-drop entry of that crank in
     * {@code level} overrides {@code dropItems} and is consumed; another crank's entry is kept.
     */
    public static void recoverAfterTimeout(Mob mob, Level level, boolean dropItems) {
        if (!hasMarker(mob)) return;
        BlockPos pos = markerCrankPos(mob);
        UUID crankUuid = markerCrankUuid(mob);
        boolean drop = DeferredDetachStore.effectiveDropPolicy(
                CHPApi.deferredDetaches().get(level, mob.getUUID()), pos, crankUuid, dropItems);
        releaseBody(mob, level, pos, crankUuid, drop);
    }

    /**
     * Undoes what an attachment to the crank ({@code pos}, {@code crankUuid}) did to a body: its
     * leash to that crank's knot, the consumed item (returned when {@code drop}), the attachment
     * marker, the crank's AI suppression and the crank's deferred-detach entry.
     */
    static void releaseBody(Mob mob, Level level, BlockPos pos, UUID crankUuid, boolean drop) {
        if (pos != null) CHPUtils.removeLeash(mob, pos, drop);
        if (hasMarker(mob) && pos != null && pos.equals(markerCrankPos(mob)) && crankUuid != null
                && crankUuid.equals(markerCrankUuid(mob))) {
            CompoundTag marker = CrankMarker.get(mob, KEY);
            mob.getPersistentData().remove(KEY);
            if (drop && marker.getBoolean("Consumed")) {
                mob.spawnAtLocation(ItemStack.parseOptional(level.registryAccess(), marker.getCompound("Item")));
            }
        }
        if (WorkerActivityControl.isOwnedBy(mob, pos, crankUuid)) WorkerActivityControl.releaseFromMarker(mob);
        DeferredDetachStore.Entry stored = CHPApi.deferredDetaches().get(level, mob.getUUID());
        if (stored != null && stored.matches(pos, crankUuid)) CHPApi.deferredDetaches().remove(level, mob.getUUID());
        if (!hasMarker(mob) && !WorkerActivityControl.hasMarker(mob)) WorkerRecoveryQueue.cancelRecovery(mob);
    }

    /** A detach of an unloaded body is applied when that body loads again, returning items once. */
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || !(event.getLevel() instanceof ServerLevel level)
                || !hasMarker(mob)) return;
        DeferredDetachStore.Entry entry = CHPApi.deferredDetaches().get(level, mob.getUUID());
        if (entry != null && entry.matches(markerCrankPos(mob), markerCrankUuid(mob))) {
            recoverAfterTimeout(mob, level, entry.dropLead());
        }
    }
}
