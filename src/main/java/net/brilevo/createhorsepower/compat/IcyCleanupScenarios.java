/*
 * Game-test scenarios check how a horse crank holds or releases an Icy horse worker when cart gear
 * is fitted, the crank block is broken, the worker dies, a duplicate UUID or second crank tries to
 * claim it, and the owner goes away. Each public scenario first calls present, which checks the
 * Icy horse's registration against the test mode and succeeds at once when the breed is absent.
 * Otherwise fixture builds a crank with a leashed, attached horse. Nested runAfterDelay callbacks
 * let engine ticks run before each assertion, and several scenarios end by detaching the worker
 * before succeeding.
 */
package net.brilevo.createhorsepower.compat;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.brilevo.createhorsepower.blocks.crank.AbstractHorseCrankBlockEntity;
import net.brilevo.createhorsepower.blocks.crank.HorseCrankEngine;
import net.brilevo.createhorsepower.blocks.crank.HorseCrankInteractions;
import net.brilevo.createhorsepower.blocks.crank.WorkerActivityControl;
import net.brilevo.createhorsepower.blocks.crank.WorkerAttachmentControl;
import net.brilevo.createhorsepower.content.stats.WorkerResolver;
import net.brilevo.createhorsepower.platform.CHPApi;
import net.brilevo.createhorsepower.registry.BlockRegister;

public final class IcyCleanupScenarios {
	private IcyCleanupScenarios() {}

	/**
	 * Carries the crank and horse together so every nested callback reaches the same instances.
	 */
	private record Fixture(AbstractHorseCrankBlockEntity crank, Horse horse) {}

	private static boolean present(GameTestHelper h) {
		boolean present = BuiltInRegistries.ENTITY_TYPE.containsKey(CHPApi.id("icys-better-horses", "arabian_horse"));
		// Boolean.getBoolean yields false when the property is unset, so without it the Icy breed
		// must be unregistered or the test fails.
		h.assertTrue(present == Boolean.getBoolean("createhorsepower.icyExpected"), "Actual Icy release must match test mode");
		return present;
	}

	/**
	 * Builds a crank at (4, 2, 4) with an Icy horse two blocks east, leashed to a knot on the crank
	 * and attached to its engine. originalNoAi is the baseline that cleanup must restore.
	 */
	private static Fixture fixture(GameTestHelper h, boolean originalNoAi) {
		BlockPos pos = new BlockPos(4, 2, 4);
		// Paves with dirt path every offset the engine generates for radius 2.5 around the crank.
		for (BlockPos offset : HorseCrankEngine.generateOffsetsForRadius(2.5F)) h.setBlock(pos.offset(offset), Blocks.DIRT_PATH);
		h.setBlock(pos, BlockRegister.HORSE_CRANK.get());
		// setBlock takes test-relative coordinates, but the level lookup needs the absolute
		// position.
		AbstractHorseCrankBlockEntity crank = (AbstractHorseCrankBlockEntity) h.getLevel().getBlockEntity(h.absolutePos(pos));
		EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(CHPApi.id("icys-better-horses", "arabian_horse"));
		Horse horse = (Horse) type.create(h.getLevel());
		horse.moveTo(h.absolutePos(new BlockPos(6, 2, 4)), 0F, 0F);
		horse.setTamed(true); horse.setNoAi(originalNoAi);
		// A false return means the horse never entered the world, which fails the test here
		// instead of in a later callback.
		h.assertTrue(h.getLevel().addFreshEntity(horse), "Released breed must register");
		horse.setLeashedTo(LeashFenceKnotEntity.getOrCreateKnot(h.getLevel(), crank.getBlockPos()), false);
		// Attaches the horse with the stats WorkerResolver derives from it, so the engine starts
		// driving it.
		crank.engine().attachWorker(horse, WorkerResolver.resolve(horse));
		return new Fixture(crank, horse);
	}

	public static void activeCartEquipmentPausesAndResumesAfterTicks(GameTestHelper h) {
		if (!present(h)) { h.succeed(); return; }
		Fixture f = fixture(h, false);
		// After 8 ticks the engine should be working and the horse should have noAi set, which
		// shows the crank has taken over its AI.
		h.runAfterDelay(8, () -> {
			h.assertTrue(f.crank.engine().isWorking() && f.horse.isNoAi(), "Fixture must be active before cart installation");
			// Reflective failures inside the callback are rethrown unchecked, so they fail the
			// test rather than being swallowed.
			try {
				// The gear container is only reachable reflectively on the Icy horse class
				SimpleContainer gear = (SimpleContainer) f.horse.getClass().getMethod("bh_getGearContainer").invoke(f.horse);
				// Puts cart gear into slot 3 of the gear container. Clearing that slot later
				// removes it again.
				gear.setItem(3, new ItemStack(BuiltInRegistries.ITEM.get(CHPApi.id("icys-better-horses", "horse_cart_gear"))));
				h.runAfterDelay(4, () -> {
					h.assertTrue(f.crank.engine().generatedSpeed() == 0F && !f.crank.engine().isWorking() && !WorkerActivityControl.hasMarker(f.horse) && !f.horse.isNoAi(), "Real cart equipment must stop generation and restore CHP's original AI");
					// Records where the horse stopped so later callbacks can measure any
					// horizontal movement from that point.
					double stoppedX = f.horse.getX(), stoppedZ = f.horse.getZ();
					h.runAfterDelay(4, () -> {
						// A horizontal drift under 0.01 blocks over these 4 ticks shows the crank
						// no longer moves the horse.
						h.assertTrue(Math.hypot(f.horse.getX() - stoppedX, f.horse.getZ() - stoppedZ) < 0.01, "Cart controller must remain free of crank orbit movement");
						gear.setItem(3, ItemStack.EMPTY);
						h.runAfterDelay(70, () -> {
							h.assertTrue(f.crank.engine().isWorking() && f.crank.engine().generatedSpeed() != 0F && f.horse.isNoAi() && WorkerActivityControl.hasMarker(f.horse), "Removing cart must resume real engine ticking after profile refresh");
							// Movement beyond 0.01 from the stopped point proves the horse is
							// orbiting again after the 70-tick wait.
							h.assertTrue(Math.hypot(f.horse.getX() - stoppedX, f.horse.getZ() - stoppedZ) > 0.01, "Worker must actually orbit again, not merely retain saved Speed");
							f.crank.detachWorker(true); h.succeed();
						});
					});
				});
			} catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
		});
	}

	public static void crankBreakRestoresActiveAi(GameTestHelper h) { crankBreak(h, false); }
	public static void crankBreakPreservesOriginalNoAi(GameTestHelper h) { crankBreak(h, true); }
	/**
	 * With originalNoAi false the break must re-enable the horse's AI. With true it must leave
	 * noAi set, as it was before attachment.
	 */
	private static void crankBreak(GameTestHelper h, boolean originalNoAi) {
		if (!present(h)) { h.succeed(); return; }
		Fixture f = fixture(h, originalNoAi);
		h.runAfterDelay(8, () -> {
			h.assertTrue(f.crank.engine().isWorking() && WorkerActivityControl.hasMarker(f.horse), "Crank must own active AI before break");
			// Uses the same relative position as the fixture crank, so this removes that crank's
			// block.
			h.setBlock(new BlockPos(4, 2, 4), Blocks.AIR);
			h.runAfterDelay(3, () -> {
				h.assertTrue(f.crank.engine().getWorkerUuid() == null && !f.horse.isLeashed() && !WorkerAttachmentControl.hasMarker(f.horse) && !WorkerActivityControl.hasMarker(f.horse), "Real block removal must clear assignment, attachment and AI markers");
				h.assertTrue(f.horse.isNoAi() == originalNoAi, "Block removal must restore exact original AI baseline");
				h.succeed();
			});
		});
	}

	public static void deadWorkerDoesNotResurrectOrKeepGeneration(GameTestHelper h) {
		if (!present(h)) { h.succeed(); return; }
		Fixture f = fixture(h, false);
		h.runAfterDelay(8, () -> {
			h.assertTrue(f.crank.engine().isWorking(), "Fixture must be active before real horse death");
			UUID id = f.horse.getUUID();
			// A generic kill for Float.MAX_VALUE damage makes sure the horse actually dies.
			f.horse.hurt(h.getLevel().damageSources().genericKill(), Float.MAX_VALUE);
			h.runAfterDelay(50, () -> {
				h.assertTrue(f.crank.engine().getWorkerUuid() == null && f.crank.engine().generatedSpeed() == 0F, "Dead worker must release crank reservation and generation");
				// A lookup by the saved UUID must find nothing, so no replacement body may be
				// registered under that id.
				h.assertTrue(h.getLevel().getEntity(id) == null, "CHP must not invent a live body after actual death/removal");
				h.succeed();
			});
		});
	}

	public static void duplicateUuidAndForeignClaimCannotTakeControl(GameTestHelper h) {
		if (!present(h)) { h.succeed(); return; }
		Fixture f = fixture(h, false);
		// The saved tag keeps the horse's UUID, so the loaded copy shares its identity.
		CompoundTag saved = f.horse.saveWithoutId(new CompoundTag());
		Horse duplicate = (Horse) f.horse.getType().create(h.getLevel());
		duplicate.load(saved);
		h.assertTrue(!h.getLevel().addFreshEntity(duplicate), "World must reject duplicate live UUID body");
		h.assertTrue(h.getLevel().getEntity(f.horse.getUUID()) == f.horse, "Original indexed instance must remain authoritative");
		// A second crank at (11, 2, 4), seven blocks east of the first, tries to claim the
		// already-attached horse.
		h.setBlock(new BlockPos(11, 2, 4), BlockRegister.HORSE_CRANK.get());
		AbstractHorseCrankBlockEntity other = (AbstractHorseCrankBlockEntity) h.getLevel().getBlockEntity(h.absolutePos(new BlockPos(11, 2, 4)));
		boolean rejected = false;
		// rejected becomes true only if attachWorker throws IllegalStateException. A successful
		// attach leaves it false.
		try { other.engine().attachWorker(f.horse, WorkerResolver.resolve(f.horse)); } catch (IllegalStateException expected) { rejected = true; }
		h.assertTrue(rejected && other.engine().getWorkerUuid() == null, "Another crank must reject foreign attachment identity");
		h.runAfterDelay(8, () -> {
			h.assertTrue(f.crank.engine().isWorking() && f.horse.getUUID().equals(f.crank.engine().getWorkerUuid()), "Rejected UUID/claim attempts must leave original real worker ticking");
			f.crank.detachWorker(true); h.succeed();
		});
	}

	/**
	 * Declares Exception because the reflective owner call here runs outside any callback.
	 */
	public static void ownerDisconnectDoesNotOrphanKnotAssignment(GameTestHelper h) throws Exception {
		if (!present(h)) { h.succeed(); return; }
		Fixture f = fixture(h, false);
		Player owner = IcyTestActors.survival(h), stranger = IcyTestActors.survival(h);
		f.horse.getClass().getMethod("bh_setOwner", UUID.class).invoke(f.horse, owner.getUUID());
		// Discarding the owner entity stands in for that player leaving the world while the horse
		// stays assigned.
		owner.remove(Entity.RemovalReason.DISCARDED);
		h.runAfterDelay(10, () -> {
			h.assertTrue(f.crank.engine().isWorking() && f.horse.isLeashed() && f.horse.getUUID().equals(f.crank.engine().getWorkerUuid()), "Owner disappearance must preserve independent knot assignment");
			// A stranger's detach attempt must still return FAIL after the owner is gone.
			h.assertTrue(HorseCrankInteractions.detachAt(h.getLevel(), f.crank.getBlockPos(), f.crank.getBlockState(), stranger) == HorseCrankInteractions.Outcome.FAIL, "Owner disappearance must not authorize a stranger");
			f.crank.detachWorker(true); h.succeed();
		});
	}
}
