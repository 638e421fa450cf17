/*
 * GameTest scenarios check crank lifecycle rules against the real Icy horse entity, with Icy
 * internals reached through reflection. Each builds a crank on a dirt-path ring and a tamed Icy
 * horse, leashes and attaches the horse, then unloads, detaches, recalls or restores it across
 * scheduled ticks. Item drops are measured by counting saddle and lead item entities in the test
 * area before and after each step. The tests check four things: untrusted players cannot detach,
 * unloaded bodies cannot prove ownership, items return exactly once, and stored no-drop detach
 * policies are honoured and consumed only by their matching crank. A scenario passes at once
 * unless the createhorsepower.icyExpected system property is true.
 */
package net.brilevo.createhorsepower.compat;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.brilevo.createhorsepower.blocks.crank.AbstractHorseCrankBlockEntity;
import net.brilevo.createhorsepower.blocks.crank.HorseCrankEngine;
import net.brilevo.createhorsepower.blocks.crank.HorseCrankInteractions;
import net.brilevo.createhorsepower.blocks.crank.WorkerActivityControl;
import net.brilevo.createhorsepower.blocks.crank.WorkerAttachmentControl;
import net.brilevo.createhorsepower.content.attachment.AttachmentMode;
import net.brilevo.createhorsepower.content.attachment.AttachmentProfile;
import net.brilevo.createhorsepower.content.stats.WorkerResolver;
import net.brilevo.createhorsepower.platform.CHPApi;
import net.brilevo.createhorsepower.platform.DeferredDetachStore;
import net.brilevo.createhorsepower.registry.BlockRegister;
import net.brilevo.createhorsepower.utils.CHPUtils;

public final class IcyLifecycleScenarios {
    private IcyLifecycleScenarios() {}
    /**
     * Fails the test if the Icy entity type is not registered. Otherwise it spawns a tamed Icy
     * horse at relative (6, 2, 4), two blocks east of the crank, and asserts the level accepted
     * it.
     */
    private static Horse horse(GameTestHelper h) {
        var id = CHPApi.id("icys-better-horses", "arabian_horse");
        h.assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(id),
                "Released Icy runtime is required for this scenario");
        Horse horse = (Horse) BuiltInRegistries.ENTITY_TYPE.get(id).create(h.getLevel());
        horse.moveTo(h.absolutePos(new BlockPos(6, 2, 4)), 0, 0);
        horse.setTamed(true);
        h.assertTrue(h.getLevel().addFreshEntity(horse), "Real custom entity must register");
        return horse;
    }
    /**
     * Paves every offset produced for radius 2.5 around relative (4, 2, 4) with dirt path, then
     * places the horse crank there and returns its block entity.
     */
    private static AbstractHorseCrankBlockEntity crank(GameTestHelper h) {
        BlockPos pos = new BlockPos(4, 2, 4);
        for (BlockPos offset : HorseCrankEngine.generateOffsetsForRadius(2.5f)) {
            h.setBlock(pos.offset(offset), Blocks.DIRT_PATH);
        }
        h.setBlock(pos, BlockRegister.HORSE_CRANK.get());
        return (AbstractHorseCrankBlockEntity) h.getLevel().getBlockEntity(h.absolutePos(pos));
    }
    public static void unauthorizedDetachCannotHandleOwnedOrUnavailableHorse(GameTestHelper h) throws Exception {
        if (!Boolean.getBoolean("createhorsepower.icyExpected")) { h.succeed(); return; }
        AbstractHorseCrankBlockEntity crank = crank(h);
        Horse horse = horse(h);
        var owner = IcyTestActors.survival(h);
        var stranger = IcyTestActors.survival(h);
        h.assertTrue(!owner.getUUID().equals(stranger.getUUID()), "Distinct ownership test actors are required");
        // Icy's owner setter is private API, so it is called by name through reflection.
        horse.getClass().getMethod("bh_setOwner", UUID.class).invoke(horse, owner.getUUID());
        horse.setLeashedTo(LeashFenceKnotEntity.getOrCreateKnot(h.getLevel(), crank.getBlockPos()), false);
        crank.engine().attachWorker(horse, WorkerResolver.resolve(horse));
        // With the horse loaded and owned by another player, a stranger's detach must fail and
        // leave both the crank claim and the leash untouched.
        h.assertTrue(HorseCrankInteractions.detachAt(h.getLevel(), crank.getBlockPos(), crank.getBlockState(), stranger)
                == HorseCrankInteractions.Outcome.FAIL,
                "Untrusted player's real detach path must reject");
        h.assertTrue(horse.getUUID().equals(crank.engine().getWorkerUuid()) && horse.isLeashed(),
                "Unauthorized detach must not mutate claim or lead");
        // Use Icy's actual trust store through reflection.
        var tracker = Class.forName("icy.betterhorses.net.HorseTrackerState");
        // Trust is granted through Icy's own server-wide tracker state, so the success that
        // follows exercises Icy's real permission check.
        Object trustState = tracker.getMethod("get", MinecraftServer.class).invoke(null, h.getLevel().getServer());
        Object trusted = tracker.getMethod("trust", UUID.class, UUID.class, String.class)
                .invoke(trustState, owner.getUUID(), stranger.getUUID(), "Icy GameTest trusted player");
        h.assertTrue(Boolean.TRUE.equals(trusted), "Real Icy trust store must accept isolated test actor");
        h.assertTrue(HorseCrankInteractions.detachAt(h.getLevel(), crank.getBlockPos(), crank.getBlockState(), stranger)
                == HorseCrankInteractions.Outcome.SUCCESS,
                "Icy trusted player's actual detach must succeed");
        // Trust is revoked and the horse re-leashed and reattached, so the owner phase starts from
        // a fresh attachment with only owner rights in play.
        tracker.getMethod("untrust", UUID.class, UUID.class).invoke(trustState, owner.getUUID(), stranger.getUUID());
        horse.setLeashedTo(LeashFenceKnotEntity.getOrCreateKnot(h.getLevel(), crank.getBlockPos()), false);
        crank.engine().attachWorker(horse, WorkerResolver.resolve(horse));
        // The saved NBT is taken before removal so the same body, with its UUID and markers, can
        // be restored later.
        CompoundTag saved = horse.saveWithoutId(new CompoundTag());
        var type = horse.getType();
        horse.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        h.runAfterDelay(2L, () -> {
            // Two ticks after the unload the body is absent, and even the true owner must fail,
            // because ownership cannot be checked without a loaded entity.
            h.assertTrue(HorseCrankInteractions.detachAt(h.getLevel(), crank.getBlockPos(), crank.getBlockState(), owner)
                    == HorseCrankInteractions.Outcome.FAIL,
                    "Unavailable Icy body cannot prove player ownership/trust");
            Horse restored = (Horse) type.create(h.getLevel());
            restored.load(saved);
            h.getLevel().addFreshEntity(restored);
            // Once the restored body has had three ticks in the level, the owner's detach must
            // succeed and clear both the claim and the leash.
            h.runAfterDelay(3L, () -> {
                h.assertTrue(HorseCrankInteractions.detachAt(h.getLevel(), crank.getBlockPos(), crank.getBlockState(), owner)
                        == HorseCrankInteractions.Outcome.SUCCESS,
                        "Owner may detach the loaded real worker");
                h.assertTrue(crank.engine().getWorkerUuid() == null && !restored.isLeashed(),
                        "Owner release must clear claim and lead");
                h.succeed();
            });
        });
    }
    private static int count(GameTestHelper h, Item item) {
        // Lower corners of relative (0,0,0) and (15,8,15) give a box over blocks 0 to 14 in x and
        // z and 0 to 7 in y. The method returns the summed stack sizes, not the number of
        // entities.
        AABB box = new AABB(Vec3.atLowerCornerOf(h.absolutePos(new BlockPos(0, 0, 0))),
                Vec3.atLowerCornerOf(h.absolutePos(new BlockPos(15, 8, 15))));
        return h.getLevel().getEntitiesOfClass(ItemEntity.class, box, e -> e.getItem().is(item)).stream()
                .mapToInt(e -> e.getItem().getCount()).sum();
    }
    /**
     * A system detach issued while the body is unloaded must drop nothing. The returned saddle and
     * lead appear only after the saved body is loaded again.
     */
    public static void unloadedCachedBodyCannotReturnAttachmentTwice(GameTestHelper h) {
        if (!Boolean.getBoolean("createhorsepower.icyExpected")) { h.succeed(); return; }
        AbstractHorseCrankBlockEntity crank = crank(h);
        Horse horse = horse(h);
        AttachmentProfile profile = new AttachmentProfile(CHPApi.modId("icy_consuming_leash"), 1,
                Set.of(CHPApi.id("minecraft", "saddle")), Set.of(), AttachmentMode.VANILLA_LEASH,
                3f, Set.of(), Set.of(), Set.of(), true, true, 1f);
        horse.setLeashedTo(LeashFenceKnotEntity.getOrCreateKnot(h.getLevel(), crank.getBlockPos()), false);
        crank.engine().attachWorker(horse, WorkerResolver.resolve(horse), profile,
                new ItemStack(Items.SADDLE), true);
        // The activity marker is acquired for this crank instance, so the saved NBT carries both
        // markers.
        WorkerActivityControl.acquire(horse, crank.getBlockPos(), crank.engine().crankInstanceUuid());
        CompoundTag saved = horse.saveWithoutId(new CompoundTag());
        var type = horse.getType();
        // Baselines are taken before removal so later assertions compare exact deltas, for example
        // saddles + 1 after the reload.
        int saddles = count(h, Items.SADDLE), leads = count(h, Items.LEAD);
        horse.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        h.runAfterDelay(2L, () -> {
            h.assertTrue(h.getLevel().getEntity(horse.getUUID()) == null,
                    "Removed body must no longer be indexed");
            // The engine is asked to drop items, but no body is indexed, so the assertion below
            // expects the counts unchanged.
            crank.engine().detachWorker(true);
            h.assertTrue(count(h, Items.SADDLE) == saddles && count(h, Items.LEAD) == leads,
                    "System detach must not return items from stale unloaded cache");
            Horse restored = (Horse) type.create(h.getLevel());
            restored.load(saved);
            h.getLevel().addFreshEntity(restored);
            // Four ticks after the reload the stale body's markers have been processed, and
            // exactly one saddle and one lead must have appeared.
            h.runAfterDelay(4L, () -> {
                h.assertTrue(count(h, Items.SADDLE) == saddles + 1,
                        "Actual loaded body returns its consumed attachment exactly once");
                h.assertTrue(count(h, Items.LEAD) == leads + 1,
                        "Actual loaded body returns its old exact-knot lead exactly once");
                h.assertTrue(!restored.isLeashed() && !restored.isNoAi()
                        && !WorkerAttachmentControl.hasMarker(restored),
                        "Deferred system detach restores real body's AI and attachment");
                h.succeed();
            });
        });
    }
    /**
     * Variant in which the horse is unloaded and the crank's old saved state is reloaded before
     * detaching.
     */
    public static void noDropTombstoneSurvivesOldCrankReload(GameTestHelper h) {
        noDropTombstone(h, true, false);
    }
    /**
     * Variant in which the horse stays loaded and a direct leash cleanup runs before the old crank
     * state detaches it.
     */
    public static void loadedNoDropTombstoneSurvivesDirectLeashCleanup(GameTestHelper h) {
        noDropTombstone(h, false, false);
    }
    /**
     * Variant in which the horse stays loaded and the crank block is broken instead of detached.
     */
    public static void noDropTombstoneSurvivesCrankRemoval(GameTestHelper h) {
        noDropTombstone(h, false, true);
    }
    public static void snapshotRecallHonorsSettledNoDrop(GameTestHelper h) throws Exception {
        snapshotRecallDetachPolicy(h, false);
    }
    public static void snapshotRecallPreservesForeignDetachPolicy(GameTestHelper h) throws Exception {
        snapshotRecallDetachPolicy(h, true);
    }
    /**
     * With foreignCrank false, the stored no-drop policy names this crank, so recall returns no
     * items and consumes the entry. With foreignCrank true, the policy names another crank
     * instance, so recall returns one saddle and one lead and the entry stays.
     */
    private static void snapshotRecallDetachPolicy(GameTestHelper h, boolean foreignCrank) throws Exception {
        if (!Boolean.getBoolean("createhorsepower.icyExpected")) { h.succeed(); return; }
        AbstractHorseCrankBlockEntity crank = crank(h);
        Horse horse = horse(h);
        // Icy's owner and bond are set reflectively before attaching.
        horse.getClass().getMethod("bh_setOwner", UUID.class).invoke(horse, UUID.randomUUID());
        horse.getClass().getMethod("bh_setBond", int.class).invoke(horse, 2);
        AttachmentProfile profile = new AttachmentProfile(CHPApi.modId("icy_snapshot_disposition"), 1,
                Set.of(CHPApi.id("minecraft", "saddle")), Set.of(), AttachmentMode.VANILLA_LEASH,
                3f, Set.of(), Set.of(), Set.of(), true, true, 1f);
        horse.setLeashedTo(LeashFenceKnotEntity.getOrCreateKnot(h.getLevel(), crank.getBlockPos()), false);
        crank.engine().attachWorker(horse, WorkerResolver.resolve(horse), profile,
                new ItemStack(Items.SADDLE), true);
        WorkerActivityControl.acquire(horse, crank.getBlockPos(), crank.engine().crankInstanceUuid());
        // The horse is registered with Icy's tracker while still loaded; the recall below then
        // works from the UUID after the body is gone.
        Class.forName("icy.betterhorses.net.HorseTracker").getMethod("register", AbstractHorse.class).invoke(null, horse);
        UUID worker = horse.getUUID();
        horse.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        h.runAfterDelay(2L, () -> {
            try {
                h.assertTrue(h.getLevel().getEntity(worker) == null,
                        "Original snapshot body must be unavailable");
                // Detaching without drops frees the crank reservation while the body is unloaded,
                // leaving only the marker-carrying snapshot and the stored policy to decide item
                // disposition.
                crank.engine().detachWorker(false);
                h.assertTrue(crank.engine().getWorkerUuid() == null,
                        "Original reservation must be released");
            // A foreign policy names an unrelated crank instance.
            var ownerCrank = foreignCrank ? UUID.randomUUID() : crank.engine().crankInstanceUuid();
            var noDrop = new DeferredDetachStore.Entry(crank.getBlockPos(), ownerCrank, false);
            // The no-drop entry is stored under the worker's UUID in this level, where the
            // recall's fallback cleanup looks it up.
            CHPApi.deferredDetaches().put(h.getLevel(), worker, noDrop);
            int saddles = count(h, Items.SADDLE), leads = count(h, Items.LEAD);
            // respawnFromSnapshot is not public, so it is fetched as a declared method and made
            // accessible before invoking.
            var respawn = Class.forName("icy.betterhorses.net.HorseManagement")
                    .getDeclaredMethod("respawnFromSnapshot", MinecraftServer.class, UUID.class,
                    ServerLevel.class, double.class, double.class, double.class);
            respawn.setAccessible(true);
            // The +.5 on x and z centres the recalled horse on block (11, 2, 4) of the test area.
            BlockPos target = h.absolutePos(new BlockPos(11, 2, 4));
            Horse recalled = (Horse) respawn.invoke(null, h.getLevel().getServer(), worker, h.getLevel(),
                    target.getX() + .5, (double) target.getY(), target.getZ() + .5);
            h.assertTrue(recalled != null && h.getLevel().getEntity(worker) == recalled,
                    "Actual Icy snapshot method must register the replacement");
            h.runAfterDelay(4L, () -> {
                // Expected item delta: 0 when the policy names this crank (no drop honoured), 1
                // each for saddle and lead when it names a foreign crank.
                int returned = foreignCrank ? 1 : 0;
                h.assertTrue(count(h, Items.SADDLE) == saddles + returned
                        && count(h, Items.LEAD) == leads + returned,
                        "Recall fallback must honor only its exact owner's settled item disposition");
                h.assertTrue(!recalled.isLeashed() && !recalled.isNoAi()
                        && !WorkerAttachmentControl.hasMarker(recalled)
                        && !WorkerActivityControl.hasMarker(recalled),
                        "Recall must clear saved attachment/AI even when no items are returned");
                // A matching policy must be removed by the recall, while a foreign one must remain
                // exactly equal to the stored entry.
                h.assertTrue(foreignCrank
                        ? noDrop.equals(CHPApi.deferredDetaches().get(h.getLevel(), worker))
                        : CHPApi.deferredDetaches().get(h.getLevel(), worker) == null,
                        "Only the matching settled policy may be consumed");
                // The foreign entry is removed by hand so it does not linger in the level's store
                // after the test.
                if (foreignCrank) { CHPApi.deferredDetaches().remove(h.getLevel(), worker); }
                h.succeed();
            });
            } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
        });
    }
    /**
     * reloadOldCrank unloads the body and replays saved crank state; breakCrank removes the crank
     * block; with both false the loaded body goes through a direct leash cleanup. Every path must
     * drop no items because a no-drop policy for this crank instance is stored first.
     */
    private static void noDropTombstone(GameTestHelper h, boolean reloadOldCrank, boolean breakCrank) {
        if (!Boolean.getBoolean("createhorsepower.icyExpected")) { h.succeed(); return; }
        AbstractHorseCrankBlockEntity crank = crank(h);
        Horse horse = horse(h);
        AttachmentProfile profile = new AttachmentProfile(CHPApi.modId("icy_no_drop_tombstone"), 1,
                Set.of(CHPApi.id("minecraft", "saddle")), Set.of(), AttachmentMode.VANILLA_LEASH,
                3f, Set.of(), Set.of(), Set.of(), true, true, 1f);
        horse.setLeashedTo(LeashFenceKnotEntity.getOrCreateKnot(h.getLevel(), crank.getBlockPos()), false);
        crank.engine().attachWorker(horse, WorkerResolver.resolve(horse), profile,
                new ItemStack(Items.SADDLE), true);
        // The eight-tick wait lets the engine start working and switch off the horse's AI, so the
        // saved body and crank state capture an active attachment.
        h.runAfterDelay(8L, () -> {
            h.assertTrue(crank.engine().isWorking() && horse.isNoAi(),
                    "Real engine must own active body before stale-source test");
            CompoundTag body = horse.saveWithoutId(new CompoundTag());
            CompoundTag oldCrank = new CompoundTag();
            // The engine state saved here still claims the worker, and reading it back later
            // recreates an outdated crank that believes it owns the horse.
            crank.engine().write(oldCrank, false);
            int saddles = count(h, Items.SADDLE), leads = count(h, Items.LEAD);
            var type = horse.getType();
            UUID worker = horse.getUUID();
            // Only the reload variant unloads the body; the other two keep it loaded so cleanup
            // acts on the live entity.
            if (reloadOldCrank) { horse.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK); }
            // The policy names this crank's own position and instance with dropLead false, which
            // is the settled disposition every later path must respect.
            CHPApi.deferredDetaches().put(h.getLevel(), worker, new DeferredDetachStore.Entry(
                    crank.getBlockPos(), crank.engine().crankInstanceUuid(), false));
            h.runAfterDelay(2L, () -> {
                // Direct leash cleanup must keep the no-drop policy in place.
                if (!reloadOldCrank && !breakCrank) {
                    // The final true is the cleanup's drop request, which the stored no-drop entry
                    // must override without being consumed.
                    CHPUtils.cleanUpLeash(h.getLevel(), crank.getBlockPos(), worker, true);
                    var retained = CHPApi.deferredDetaches().get(h.getLevel(), worker);
                    h.assertTrue(retained != null && !retained.dropLead(),
                            "Physical-only direct cleanup must retain no-drop policy for profile item cleanup");
                }
                // Restoring the saved engine state makes the crank claim the worker again before
                // the detach or break below.
                crank.engine().read(oldCrank, false);
                // Setting the crank position, the same relative (4, 2, 4) used by crank(), to air
                // removes the crank block.
                if (breakCrank) {
                    h.setBlock(new BlockPos(4, 2, 4), Blocks.AIR);
                } else {
                    crank.engine().detachWorker(true);
                }
                // Counts must match the baselines even though detachWorker was called with drop
                // true.
                h.assertTrue(count(h, Items.SADDLE) == saddles && count(h, Items.LEAD) == leads,
                        "Old crank detach/break request must not upgrade settled no-drop attachment");
                // In the reload variant the policy must survive the detach, because the body it
                // governs has not yet been loaded.
                if (reloadOldCrank) {
                    var preserved = CHPApi.deferredDetaches().get(h.getLevel(), worker);
                    h.assertTrue(preserved != null && !preserved.dropLead(),
                            "Old BE reload/detach must preserve source tombstone");
                    Horse restored = (Horse) type.create(h.getLevel());
                    restored.load(body);
                    h.getLevel().addFreshEntity(restored);
                    // After four ticks the restored stale body must have been cleaned up, with AI
                    // back, no leash and both markers gone, and still no items dropped.
                    h.runAfterDelay(4L, () -> {
                        h.assertTrue(count(h, Items.SADDLE) == saddles && count(h, Items.LEAD) == leads,
                                "Late stale body must not duplicate an attachment already returned by recall");
                        h.assertTrue(!restored.isNoAi() && !restored.isLeashed()
                                && !WorkerAttachmentControl.hasMarker(restored)
                                && !WorkerActivityControl.hasMarker(restored),
                                "No-drop recovery must still clear real stale-body AI and leash");
                        h.succeed();
                    });
                } else {
                    // For a loaded body the cleanup is immediate, so AI, leash and both markers
                    // are checked on the original entity.
                    h.assertTrue(!horse.isNoAi() && !horse.isLeashed()
                            && !WorkerAttachmentControl.hasMarker(horse)
                            && !WorkerActivityControl.hasMarker(horse),
                            "Loaded no-drop cleanup must restore AI and clear exact attachment");
                    h.succeed();
                }
            });
        });
    }
}
