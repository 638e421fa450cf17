/*
 * Game-test scenarios that check the horse crank against Icy's Better Horses breeds, calling the
 * real Icy code by reflection when that mod is loaded. Each scenario first calls present; when the
 * Icy types are missing it succeeds at once, except recognitionAndPolicy, which checks vanilla
 * behavior instead. When the mod is loaded, crank builds a crank on a ring of path blocks and
 * breed spawns a tamed Icy horse. Each scenario then attaches that horse and unloads, recalls,
 * swaps, hands off or releases it, and asserts on the crank's reservation, the attachment and
 * activity markers, NoAI and the leash, often after runAfterDelay ticks.
 */
package net.brilevo.createhorsepower.compat;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.brilevo.createhorsepower.blocks.crank.AbstractHorseCrankBlockEntity;
import net.brilevo.createhorsepower.blocks.crank.HorseCrankEngine;
import net.brilevo.createhorsepower.blocks.crank.HorseCrankInteractions;
import net.brilevo.createhorsepower.blocks.crank.WorkerActivityControl;
import net.brilevo.createhorsepower.blocks.crank.WorkerAttachmentControl;
import net.brilevo.createhorsepower.blocks.crank.WorkerRecoveryQueue;
import net.brilevo.createhorsepower.content.attachment.AttachmentMode;
import net.brilevo.createhorsepower.content.attachment.AttachmentProfile;
import net.brilevo.createhorsepower.content.stats.BuiltinProfiles;
import net.brilevo.createhorsepower.content.stats.WorkerResolver;
import net.brilevo.createhorsepower.platform.CHPApi;
import net.brilevo.createhorsepower.registry.BlockRegister;

@SuppressWarnings("removal")
public final class IcyCompatibilityScenarios {
    private IcyCompatibilityScenarios() {}

    /**
     * Compares the registry with the system property through Boolean.getBoolean, which is true
     * only for the text "true" in any case. A run that expects Icy but lacks it, or the reverse,
     * therefore fails instead of quietly taking the no-mod path.
     */
    private static boolean present(GameTestHelper h) {
        boolean present = BuiltInRegistries.ENTITY_TYPE.containsKey(
                CHPApi.id("icys-better-horses", "arabian_horse"));
        h.assertTrue(present == Boolean.getBoolean("createhorsepower.icyExpected"),
                "Real Icy runtime must match requested test mode");
        return present;
    }

    /**
     * Spawns a tamed breed two blocks east of the crank position used by crank, at relative (6, 2,
     * 4) against (4, 2, 4), so the horse starts close enough to be leashed and orbit.
     */
    private static Horse breed(GameTestHelper h, String path) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(CHPApi.id("icys-better-horses", path));
        // Vanilla's defaulted entity registry returns the pig for an unknown id, so a PIG result
        // means the Icy id is not registered.
        h.assertTrue(type != EntityType.PIG, "Icy breed must actually be registered");
        // The cast assumes each Icy breed type creates a Horse subclass; any other entity would
        // throw ClassCastException here.
        Horse horse = (Horse) type.create(h.getLevel());
        h.assertTrue(horse != null, "Real released breed factory must succeed");
        horse.moveTo(h.absolutePos(new BlockPos(6, 2, 4)), 0.0F, 0.0F);
        // The horse is tamed before it joins the level, so the ownership and trust checks in later
        // scenarios see a tamed animal from its first tick.
        horse.setTamed(true);
        h.getLevel().addFreshEntity(horse);
        return horse;
    }

    /**
     * Without Icy, a plain horse must be workable and attachable by any random player id. With
     * Icy, each name in BREEDS is spawned and checked for worker eligibility, the HORSE profile,
     * the LARGE tier, the owner-only attach rule, and exclusion while a cart or wagon is in use.
     */
    public static void recognitionAndPolicy(GameTestHelper h) throws Exception {
        if (!present(h)) {
            Horse vanilla = h.spawn(EntityType.HORSE, new BlockPos(2, 1, 2));
            h.assertTrue(IcyBetterHorses.canWork(vanilla)
                    && IcyBetterHorses.mayAttach(vanilla, UUID.randomUUID()),
                    "No-mod path must preserve vanilla behavior");
            h.succeed();
            return;
        }
        for (String name : IcyBetterHorses.BREEDS) {
            Horse horse = breed(h, name);
            h.assertTrue(WorkerResolver.resolve(horse).isValid(),
                    "Every released breed must be eligible: " + name);
            h.assertTrue(BuiltinProfiles.worker(horse.getType()).orElseThrow().equals(
                            BuiltinProfiles.HORSE),
                    "Released breeds must use horse profile");
            h.assertTrue(BuiltinProfiles.workerTier(horse.getType()).orElseThrow()
                            == BuiltinProfiles.WorkerTier.LARGE,
                    "Legacy large tier must apply");
            UUID owner = UUID.randomUUID();
            // bh_setOwner is looked up on the runtime class because the compile-time Horse type
            // does not declare it.
            horse.getClass().getMethod("bh_setOwner", UUID.class).invoke(horse, owner);
            h.assertTrue(IcyBetterHorses.mayAttach(horse, owner), "Owner may attach");
            h.assertTrue(!IcyBetterHorses.mayAttach(horse, UUID.randomUUID()),
                    "Untrusted stranger must be rejected");
            // The gear container is fetched through the same reflective route and mutated in
            // place, so canWork sees the cart as soon as it sits in slot 3.
            SimpleContainer gear = (SimpleContainer) horse.getClass()
                    .getMethod("bh_getGearContainer").invoke(horse);
            Item cart = BuiltInRegistries.ITEM.get(CHPApi.id("icys-better-horses", "horse_cart_gear"));
            gear.setItem(3, new ItemStack(cart));
            h.assertTrue(!IcyBetterHorses.canWork(horse),
                    "Real cart equipment must exclude competing movement");
            // Clearing slot 3 undoes the cart, so the next assertion proves that the cart alone
            // caused the exclusion.
            gear.setItem(3, ItemStack.EMPTY);
            h.assertTrue(IcyBetterHorses.canWork(horse), "Removing cart must restore eligibility");
            // This is the same tag that tickingOrbitAndWagonHandoff expects BhWagonHitch.mark to
            // add.
            horse.addTag("icys-better-horses:wagon_hitched");
            h.assertTrue(!IcyBetterHorses.canWork(horse), "Wagon must not share control");
            // Each breed is discarded before the loop spawns the next one at the same position.
            horse.discard();
        }
        h.succeed();
    }

    /**
     * Lays DIRT_PATH at every offset HorseCrankEngine produces for radius 2.5 around (4, 2, 4),
     * then places the crank block at the centre. It returns the block entity cast to
     * AbstractHorseCrankBlockEntity, which is what the scenarios drive through engine().
     */
    private static AbstractHorseCrankBlockEntity crank(GameTestHelper h) {
        BlockPos pos = new BlockPos(4, 2, 4);
        for (BlockPos offset : HorseCrankEngine.generateOffsetsForRadius(2.5F)) h.setBlock(pos.offset(offset), Blocks.DIRT_PATH);
        h.setBlock(pos, BlockRegister.HORSE_CRANK.get());
        return (AbstractHorseCrankBlockEntity) h.getLevel().getBlockEntity(h.absolutePos(pos));
    }

    /**
     * Saves the horse body and the crank engine state, then unloads the horse. After 2 ticks the
     * test rebuilds the horse from its saved tag and reads the crank back. After 5 more ticks it
     * checks that the replacement alone owns the UUID, that the delayed leash came back, and that
     * detaching removes both markers and leaves AI on.
     */
    public static void replacementAndSavedWorker(GameTestHelper h) {
        if (!present(h)) { h.succeed(); return; }
        AbstractHorseCrankBlockEntity crank = crank(h);
        Horse horse = breed(h, "arabian_horse");
        horse.setLeashedTo(LeashFenceKnotEntity.getOrCreateKnot(h.getLevel(), crank.getBlockPos()), false);
        crank.engine().attachWorker(horse, WorkerResolver.resolve(horse));
        WorkerActivityControl.acquire(horse, crank.getBlockPos(), crank.engine().crankInstanceUuid());
        // saveWithoutId keeps the entity UUID in the tag, so the body restored by load reuses the
        // same id and the crank's saved claim points at it.
        CompoundTag body = horse.saveWithoutId(new CompoundTag());
        CompoundTag savedCrank = new CompoundTag();
        crank.engine().write(savedCrank, false);
        UUID id = horse.getUUID();
        EntityType<?> type = horse.getType();
        // UNLOADED_TO_CHUNK stands for a chunk unload rather than a death, so the crank keeps its
        // claim while the entity is gone.
        horse.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        h.runAfterDelay(2, () -> {
            h.assertTrue(h.getLevel().getEntity(id) == null,
                    "CHP must not recreate an unloaded horse");
            Horse restored = (Horse) type.create(h.getLevel());
            restored.load(body);
            h.getLevel().addFreshEntity(restored);
            // The crank state is read back only after the restored body is in the level, so the
            // claim is reloaded while the matching entity already exists.
            crank.engine().read(savedCrank, false);
            h.runAfterDelay(5, () -> {
                h.assertTrue(h.getLevel().getEntity(id) == restored,
                        "Only the real replacement may own the UUID");
                h.assertTrue(crank.engine().isWorkerAttachmentValid(restored),
                        "Saved custom breed must restore its delayed leash");
                crank.detachWorker(true);
                h.assertTrue(!WorkerAttachmentControl.hasMarker(restored)
                        && !WorkerActivityControl.hasMarker(restored),
                        "Detach must clear owned markers");
                h.assertTrue(!restored.isNoAi(),
                        "Original AI baseline must survive body and crank reload");
                h.succeed();
            });
        });
    }

    /**
     * Builds a 5×5 stone floor and calls Icy's static HorsePlacement.teleport twice. The first
     * target is high in the air and must fail while the attachment stays intact. The second lands
     * on the floor and must release the crank reservation, the leash, NoAI and the attachment
     * marker.
     */
    public static void successfulRecallReleasesControl(GameTestHelper h) throws Exception {
        if (!present(h)) { h.succeed(); return; }
        AbstractHorseCrankBlockEntity crank = crank(h);
        Horse horse = breed(h, "morgan_horse");
        horse.setLeashedTo(LeashFenceKnotEntity.getOrCreateKnot(h.getLevel(), crank.getBlockPos()), false);
        crank.engine().attachWorker(horse, WorkerResolver.resolve(horse));
        WorkerActivityControl.acquire(horse, crank.getBlockPos(), crank.engine().crankInstanceUuid());
        // The stone covers relative x 9..13 and z 2..6 at y 1, centred on (11, 1, 4), so the
        // second target at (11, 2, 4) stands on its middle block.
        for (int x = 9; x <= 13; x++) {
            for (int z = 2; z <= 6; z++) h.setBlock(new BlockPos(x, 1, z), Blocks.STONE);
        }
        Class<?> placement = Class.forName("icy.betterhorses.net.HorsePlacement");
        Method teleport = placement.getMethod("teleport", AbstractHorse.class, BlockPos.class);
        // The target at y 70 sits far above the floor, and the test expects Icy to report
        // Boolean.FALSE there rather than move the horse.
        Object failed = teleport.invoke(null, horse, h.absolutePos(new BlockPos(11, 70, 4)));
        h.assertTrue(Boolean.FALSE.equals(failed)
                        && horse.getUUID().equals(crank.engine().getWorkerUuid())
                        && WorkerAttachmentControl.hasMarker(horse),
                "Failed unsafe teleport must keep original attachment");
        Object ok = teleport.invoke(null, horse, h.absolutePos(new BlockPos(11, 2, 4)));
        h.assertTrue(Boolean.TRUE.equals(ok), "Real Icy teleport must find isolated test floor");
        h.assertTrue(crank.engine().getWorkerUuid() == null,
                "Successful teleport mixin must release crank reservation");
        h.assertTrue(!horse.isLeashed() && !horse.isNoAi()
                        && !WorkerAttachmentControl.hasMarker(horse),
                "Recall must restore AI and attachment");
        h.succeed();
    }

    public static void snapshotRecallReleasesVirtualWorker(GameTestHelper h) throws Exception {
        snapshotRecall(h, false);
    }

    public static void snapshotRecallReleasesLeashedWorker(GameTestHelper h) throws Exception {
        snapshotRecall(h, true);
    }

    /**
     * Gives the horse an owner and a bond of 2, attaches it through a fence-knot leash or a
     * virtual tether, registers it with Icy's HorseTracker, and unloads it. After 2 ticks Icy
     * respawns it from its snapshot. The test then checks that the crank gives up its claim,
     * leaves no markers or NoAI on the respawned horse, and does not reattach a saved leash 3
     * ticks later.
     */
    private static void snapshotRecall(GameTestHelper h, boolean leashed) throws Exception {
        if (!present(h)) { h.succeed(); return; }
        AbstractHorseCrankBlockEntity crank = crank(h);
        Horse horse = breed(h, "arabian_horse");
        UUID owner = UUID.randomUUID();
        horse.getClass().getMethod("bh_setOwner", UUID.class).invoke(horse, owner);
        horse.getClass().getMethod("bh_setBond", int.class).invoke(horse, 2);
        // This profile is used only on the unleashed branch, where attachWorker receives it with
        // ItemStack.EMPTY instead of relying on a knot leash; the leashed branch uses the default
        // attach.
        AttachmentProfile profile = new AttachmentProfile(CHPApi.modId("icy_test_virtual"), 1,
                Set.of(CHPApi.id("minecraft", "lead")), Set.of(), AttachmentMode.VIRTUAL_TETHER,
                3.0F, Set.of(), Set.of(), Set.of(), false, true, 1.0F);
        if (leashed) {
            horse.setLeashedTo(LeashFenceKnotEntity.getOrCreateKnot(h.getLevel(), crank.getBlockPos()), false);
            crank.engine().attachWorker(horse, WorkerResolver.resolve(horse));
        } else {
            crank.engine().attachWorker(horse, WorkerResolver.resolve(horse),
                    profile, ItemStack.EMPTY, false);
        }
        WorkerActivityControl.acquire(horse, crank.getBlockPos(), crank.engine().crankInstanceUuid());
        Class<?> tracker = Class.forName("icy.betterhorses.net.HorseTracker");
        // Registration happens before the unload so Icy has a tracked record for this UUID when
        // respawnFromSnapshot runs.
        tracker.getMethod("register", AbstractHorse.class).invoke(null, horse);
        UUID id = horse.getUUID();
        horse.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        for (int x = 9; x <= 13; x++) {
            for (int z = 2; z <= 6; z++) h.setBlock(new BlockPos(x, 1, z), Blocks.STONE);
        }
        h.runAfterDelay(2, () -> {
            try {
                h.assertTrue(h.getLevel().getEntity(id) == null,
                        "CHP must not invent an unloaded worker");
                Class<?> management = Class.forName("icy.betterhorses.net.HorseManagement");
                Method respawn = management.getDeclaredMethod("respawnFromSnapshot", MinecraftServer.class,
                        UUID.class, ServerLevel.class, double.class, double.class, double.class);
                // The method is found with getDeclaredMethod and made accessible, so it is reached
                // even if Icy does not declare it public.
                respawn.setAccessible(true);
                BlockPos target = h.absolutePos(new BlockPos(11, 2, 4));
                // Adding 0.5 to x and z centres the respawn on the block at (11, 2, 4), the middle
                // of the stone floor.
                Horse recalled = (Horse) respawn.invoke(null, h.getLevel().getServer(), id,
                        h.getLevel(), target.getX() + 0.5, (double) target.getY(), target.getZ() + 0.5);
                h.assertTrue(recalled != null && h.getLevel().getEntity(id) == recalled,
                        "Real upstream snapshot path must register its own replacement");
                h.assertTrue(crank.engine().getWorkerUuid() == null,
                        "Snapshot recall must relinquish the old reservation");
                h.assertTrue(!WorkerAttachmentControl.hasMarker(recalled)
                                && !WorkerActivityControl.hasMarker(recalled) && !recalled.isNoAi(),
                        "Recalled virtual worker must retain no stale control or NoAI");
                // The extra 3 ticks cover the delay a saved leash would need, proving that the
                // recall cleared it instead of postponing it.
                h.runAfterDelay(3, () -> {
                    h.assertTrue(!recalled.isLeashed()
                                    && !WorkerAttachmentControl.hasMarker(recalled)
                                    && !WorkerActivityControl.hasMarker(recalled),
                            "Delayed saved leash must not reattach after recall");
                    h.succeed();
                });
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Attaches a plain vanilla horse and waits 8 ticks for Icy to swap it for a breed body. The
     * crank's claim on the same UUID and its delayed leash must move to the new body, and
     * detaching must then restore AI and remove the leash.
     */
    public static void vanillaSwapRetainsWorker(GameTestHelper h) {
        if (!present(h)) { h.succeed(); return; }
        AbstractHorseCrankBlockEntity crank = crank(h);
        Horse original = h.spawn(EntityType.HORSE, new BlockPos(6, 2, 4));
        original.setTamed(true);
        original.setLeashedTo(LeashFenceKnotEntity.getOrCreateKnot(h.getLevel(), crank.getBlockPos()), false);
        crank.engine().attachWorker(original, WorkerResolver.resolve(original));
        UUID id = original.getUUID();
        h.runAfterDelay(8, () -> {
            var current = h.getLevel().getEntity(id);
            h.assertTrue(current instanceof Horse && current != original,
                    "Real Icy first-tick swap must replace vanilla body");
            Horse replacement = (Horse) current;
            // The registry key is turned into its "namespace:path" text because isBreed takes the
            // type id as a String.
            h.assertTrue(IcyBetterHorses.isBreed(BuiltInRegistries.ENTITY_TYPE.getKey(replacement.getType()).toString()),
                    "Replacement must be a real released breed");
            h.assertTrue(id.equals(crank.engine().getWorkerUuid())
                            && crank.engine().isWorkerAttachmentValid(replacement),
                    "Exact UUID claim and delayed leash must survive real conversion");
            crank.detachWorker(true);
            h.assertTrue(!replacement.isNoAi() && !replacement.isLeashed(),
                    "Conversion release must restore original AI and leash state");
            h.succeed();
        });
    }

    /**
     * Three survival players stand for the owner, a stranger and a trusted player. The stranger
     * can neither attach nor detach. After the owner trusts the third player through Icy's
     * HorseTrackerState, that player can do both through the real crank interactions.
     */
    public static void permissionInteractionsAndTrust(GameTestHelper h) throws Exception {
        if (!present(h)) { h.succeed(); return; }
        AbstractHorseCrankBlockEntity crank = crank(h);
        Horse horse = breed(h, "morgan_horse");
        Player owner = IcyTestActors.survival(h);
        Player stranger = IcyTestActors.survival(h);
        Player trusted = IcyTestActors.survival(h);
        horse.getClass().getMethod("bh_setOwner", UUID.class).invoke(horse, owner.getUUID());
        ItemStack lead = new ItemStack(Items.LEAD);
        // The stranger holds the lead first, so the failed attach can be checked both for no claim
        // and for the lead staying with the stranger.
        horse.setLeashedTo(stranger, false);
        HorseCrankInteractions.attachAt(h.getLevel(), crank.getBlockPos(), crank.getBlockState(), stranger, lead);
        h.assertTrue(crank.engine().getWorkerUuid() == null && horse.getLeashHolder() == stranger,
                "Unauthorized attach must not claim a horse or transfer its lead");

        Class<?> stateClass = Class.forName("icy.betterhorses.net.HorseTrackerState");
        // Icy's trust state is fetched per server and then changed directly, so the next attach
        // sees the new trust without any player interaction.
        Object state = stateClass.getMethod("get", MinecraftServer.class).invoke(null, h.getLevel().getServer());
        stateClass.getMethod("trust", UUID.class, UUID.class, String.class)
                .invoke(state, owner.getUUID(), trusted.getUUID(), "test-trusted");
        horse.setLeashedTo(trusted, false);
        HorseCrankInteractions.attachAt(h.getLevel(), crank.getBlockPos(), crank.getBlockState(), trusted, lead);
        h.assertTrue(horse.getUUID().equals(crank.engine().getWorkerUuid()),
                "Actual trusted-player interaction must attach");
        h.assertTrue(HorseCrankInteractions.detachAt(h.getLevel(), crank.getBlockPos(), crank.getBlockState(), stranger)
                        == HorseCrankInteractions.Outcome.FAIL
                        && horse.getUUID().equals(crank.engine().getWorkerUuid()),
                "Unauthorized detach must leave claim intact");
        h.assertTrue(HorseCrankInteractions.detachAt(h.getLevel(), crank.getBlockPos(), crank.getBlockState(), trusted)
                        == HorseCrankInteractions.Outcome.SUCCESS && crank.engine().getWorkerUuid() == null,
                "Trusted player must be able to release through actual interaction");
        h.succeed();
    }

    /**
     * Attaches a horse and lets the engine run for 10 ticks, then checks that it produces speed,
     * sets NoAI with its activity marker, and moves the horse. Marking the horse as hitched to a
     * cow wagon must release the crank, and a later engine tick must not undo the wagon's NoAI.
     */
    public static void tickingOrbitAndWagonHandoff(GameTestHelper h) {
        if (!present(h)) { h.succeed(); return; }
        AbstractHorseCrankBlockEntity crank = crank(h);
        Horse horse = breed(h, "arabian_horse");
        horse.setLeashedTo(LeashFenceKnotEntity.getOrCreateKnot(h.getLevel(), crank.getBlockPos()), false);
        crank.engine().attachWorker(horse, WorkerResolver.resolve(horse));
        // This position is recorded before any tick, so a horizontal move of more than 0.01 after
        // 10 ticks shows that the engine is orbiting the worker.
        double x = horse.getX(), z = horse.getZ();
        h.runAfterDelay(10, () -> {
            h.assertTrue(crank.engine().generatedSpeed() != 0.0F
                            && horse.isNoAi() && WorkerActivityControl.hasMarker(horse),
                    "Real active engine must generate and own AI suppression");
            h.assertTrue(Math.hypot(horse.getX() - x, horse.getZ() - z) > 0.01,
                    "Real worker must orbit across ticks");
            Cow wagon = h.spawn(EntityType.COW, new BlockPos(8, 2, 4));
            try {
                Class.forName("icy.betterhorses.net.BhWagonHitch").getMethod("mark", Mob.class, Entity.class)
                        .invoke(null, horse, wagon);
            } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
            // AI suppression now belongs to the wagon; the old engine must leave it alone.
            horse.setNoAi(true);
            h.assertTrue(crank.engine().getWorkerUuid() == null
                            && !WorkerActivityControl.hasMarker(horse)
                            && !WorkerAttachmentControl.hasMarker(horse),
                    "Wagon hook must release old crank before handoff");
            // One host tick is run by hand after the handoff, so any leftover crank logic that
            // clears NoAI would show up in the next assertion.
            crank.engine().afterHostTick();
            h.assertTrue(horse.isNoAi() && horse.getTags().contains("icys-better-horses:wagon_hitched"),
                    "Old engine must not undo incoming wagon ownership");
            h.succeed();
        });
    }

    /**
     * The first horse holds only an activity marker that this crank owns, and
     * IcyHorseDeparture.release must restore it at once. The second horse's activity marker names
     * another position and crank id, so release keeps the marker and queues the horse for
     * recovery. That recovery must finish within 4 ticks.
     */
    public static void activityOnlyDepartureAndForeignRecovery(GameTestHelper h) {
        if (!present(h)) { h.succeed(); return; }
        AbstractHorseCrankBlockEntity crank = crank(h);
        Horse legacy = breed(h, "arabian_horse");
        legacy.setLeashedTo(LeashFenceKnotEntity.getOrCreateKnot(h.getLevel(), crank.getBlockPos()), false);
        crank.engine().attachWorker(legacy, WorkerResolver.resolve(legacy));
        WorkerActivityControl.acquire(legacy, crank.getBlockPos(), crank.engine().crankInstanceUuid());
        // Simulate a legacy activity-only worker that carries no CHP attachment marker.
        legacy.getPersistentData().remove(WorkerAttachmentControl.KEY);
        IcyHorseDeparture.release(legacy);
        h.assertTrue(!legacy.isNoAi() && !WorkerActivityControl.hasMarker(legacy)
                        && crank.engine().getWorkerUuid() == null,
                "Legacy activity-only command departure must restore baseline immediately");

        Horse foreign = breed(h, "morgan_horse");
        foreign.setLeashedTo(LeashFenceKnotEntity.getOrCreateKnot(h.getLevel(), crank.getBlockPos()), false);
        crank.engine().attachWorker(foreign, WorkerResolver.resolve(foreign));
        // Position (12, 2, 10) and a random UUID match neither this crank's position nor its
        // instance id, so the marker counts as foreign.
        WorkerActivityControl.acquire(foreign, h.absolutePos(new BlockPos(12, 2, 10)),
                UUID.randomUUID());
        IcyHorseDeparture.release(foreign);
        h.assertTrue(WorkerActivityControl.hasMarker(foreign)
                        && WorkerRecoveryQueue.isPendingForTesting(foreign.getUUID()),
                "Foreign activity marker must retain bounded recovery scheduling");
        // Four ticks give WorkerRecoveryQueue time to process the pending entry and clear NoAI and
        // the marker.
        h.runAfterDelay(4, () -> {
            h.assertTrue(!foreign.isNoAi() && !WorkerActivityControl.hasMarker(foreign),
                    "Foreign orphan activity must still recover after departure");
            h.succeed();
        });
    }
}
