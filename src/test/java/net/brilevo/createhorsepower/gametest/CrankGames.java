/*
 * Game tests that build a real crank through Site, attach vanilla horses, and check the outcomes
 * on later ticks. They cover lead attach and empty-hand detach, refusing a mob another crank has
 * marked, the knot surviving on the crank, shaft propagation, redstone gating, walkway gaps, live
 * stat refresh, release on break or death, and deferred detaches. Most tests schedule checks with
 * Site.steps, so each step sees the state left by the one before. The reload helper copies an
 * entity through its saved tag to mimic a chunk unload.
 */
package net.brilevo.createhorsepower.gametest;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.brilevo.createhorsepower.blocks.crank.AnimalPowerEngine;
import net.brilevo.createhorsepower.blocks.crank.WorkerAttachmentControl;
import net.brilevo.createhorsepower.content.crank.RedstoneMode;
import net.brilevo.createhorsepower.content.stats.WorkerResolver;
import net.brilevo.createhorsepower.platform.CHPApi;
import net.brilevo.createhorsepower.platform.DeferredDetachStore;

/** The crank with vanilla horses: a player's crank, then the rules it rests on. */
@GameTestHolder("createhorsepower_test")
@PrefixGameTestTemplate(false)
public final class CrankGames {
	private CrankGames() {
	}

	@GameTest(template = "platform")
	public static void playersCrank(GameTestHelper h) {
		// Lays a walkway ring of radius 2.5 and places the crank at the default relative position
		// (4,2,4).
		Site s = Site.of(h, 2.5F);
		Horse horse = s.spawn(EntityType.HORSE);
		Player player = s.player(GameType.SURVIVAL);
		// The horse is leashed to the player first, because the lead click on the crank is
		// expected to move that existing leash onto the crank's knot.
		horse.setLeashedTo(player, true);
		s.useLead(player);
		h.assertTrue(s.claims(horse) && horse.getLeashHolder() instanceof LeashFenceKnotEntity,
				"a lead on the crank must attach the player's horse to the crank's knot");
		Vec3 start = horse.position();
		// With one step and a gap of 5, the checks run at tick 5 and success is registered for the
		// same tick after them.
		Site.steps(h, 5, () -> {
			s.assertWorking(horse, "attached horse");
			h.assertTrue(s.crank().calculateAddedStressCapacity() > 0, "no stress capacity");
			h.assertTrue(horse.position().distanceTo(start) > 0.1, "the horse did not walk");
			int leads = s.leads();
			s.useHand(player);
			s.assertReleased(horse, "horse detached by an empty hand");
			// The lead count covers dropped lead items within 12 blocks, so exactly one new item
			// must appear and output must fall to zero.
			h.assertTrue(s.leads() == leads + 1 && s.speed() == 0, "detach must return one lead and stop the crank");
		});
	}

	/** A mob another crank instance has marked is never taken over, neither by the engine nor by a player's lead. */
	@GameTest(template = "platform")
	public static void foreignMarkerRefusesAttach(GameTestHelper h) {
		// The second crank sits ten blocks further along z, so the two walkway rings do not
		// overlap.
		Site first = Site.of(h, 2.5F), second = Site.of(h, new BlockPos(4, 2, 14), 2.5F);
		Horse horse = first.spawn(EntityType.HORSE);
		first.attach(horse);
		try {
			// The engine must throw IllegalStateException. If it returns instead, the
			// AssertionError on the next line fails the test, since that error is not caught.
			second.engine().attachWorker(horse, WorkerResolver.resolve(horse));
			throw new AssertionError("attachWorker must throw for a horse another crank marked");
		} catch (IllegalStateException expected) {
		}
		Player player = second.player(GameType.SURVIVAL);
		horse.setLeashedTo(player, true);
		second.useLead(player);
		// Checks three things after the refused lead click: the second crank holds no worker, the
		// player still holds the leash, and the horse's marker still names the first crank's
		// instance.
		h.assertTrue(second.engine().getWorkerUuid() == null && horse.getLeashHolder() == player
				&& first.engine().crankInstanceUuid().equals(WorkerAttachmentControl.markerCrankUuid(horse)),
				"a refused attach must change nothing");
		h.succeed();
	}

	/**
	 * The game's knot leaves a block outside #minecraft:fences at its 100-tick check, dropping its leads; the crank
	 * is in that tag.
	 */
	@GameTest(template = "platform", timeoutTicks = 130)
	public static void knotStaysOnlyOnFences(GameTestHelper h) {
		// The check at tick 110 falls after the knot's first periodic check and inside the
		// 130-tick timeout.
		Site s = Site.of(h, 2.5F);
		Horse horse = s.spawn(EntityType.HORSE);
		s.attach(horse);
		// A stone post six blocks along z gives a comparison knot on a block that is not in the
		// fence tag.
		BlockPos post = s.rel().offset(0, 0, 6);
		h.setBlock(post, Blocks.STONE);
		Pig pig = h.spawn(EntityType.PIG, post.offset(1, 0, 0));
		pig.setLeashedTo(LeashFenceKnotEntity.getOrCreateKnot(h.getLevel(), h.absolutePos(post)), true);
		// Leads are counted before the check, so the pig's dropped lead must show up as exactly
		// one more.
		int leads = s.leads();
		h.runAfterDelay(110, () -> {
			s.assertWorking(horse, "past the knot's check");
			h.assertTrue(horse.getLeashHolder() instanceof LeashFenceKnotEntity knot && knot.isAlive(), "the crank's knot must stay");
			h.assertTrue(!pig.isLeashed() && s.leads() == leads + 1, "a knot off the fence tag must go and drop its lead");
			h.succeed();
		});
	}

	/** Create joins a shaft on the crank's axis to its network; one beside the crank is not joined. */
	@GameTest(template = "platform")
	public static void shaftBelowTurnsWithTheCrank(GameTestHelper h) {
		Site s = Site.of(h, 2.5F);
		// One shaft goes directly below the crank, on its axis, and one goes one block along x,
		// beside it.
		h.setBlock(s.rel().below(), AllBlocks.SHAFT.get());
		h.setBlock(s.rel().offset(1, 0, 0), AllBlocks.SHAFT.get());
		Horse horse = s.spawn(EntityType.HORSE);
		s.attach(horse);
		Site.steps(h, 5, () -> {
			s.assertWorking(horse, "crank over a shaft");
			float below = shaftSpeed(h, s.rel().below()), beside = shaftSpeed(h, s.rel().offset(1, 0, 0));
			// Exact float equality is intended: the shaft below must share the crank's speed, and
			// the side shaft must stay at zero.
			h.assertTrue(below == s.speed() && beside == 0, "shaft below " + below + ", beside " + beside + ", crank " + s.speed());
		});
	}

	/**
	 * Reads the speed of the kinetic block entity at a position relative to the test area.
	 */
	private static float shaftSpeed(GameTestHelper h, BlockPos rel) {
		return ((KineticBlockEntity) h.getLevel().getBlockEntity(h.absolutePos(rel))).getSpeed();
	}

	@GameTest(template = "platform")
	public static void highRunsNeedsASignal(GameTestHelper h) {
		Site s = Site.of(h, 2.5F);
		Horse horse = s.spawn(EntityType.HORSE);
		// The mode is set before the attach, so the first step at tick 5 sees an unpowered crank
		// that must keep the horse's AI.
		s.engine().setRedstoneMode(RedstoneMode.HIGH_RUNS);
		s.attach(horse);
		Site.steps(h, 5, () -> {
			h.assertTrue(s.speed() == 0 && !horse.isNoAi(), "HIGH_RUNS must not run unpowered");
			// The redstone block above the crank powers it, and the second step five ticks later
			// expects normal work.
			h.setBlock(s.rel().above(), Blocks.REDSTONE_BLOCK);
		}, () -> s.assertWorking(horse, "powered HIGH_RUNS crank"));
	}

	@GameTest(template = "platform")
	public static void brokenWalkwayStopsOutput(GameTestHelper h) {
		Site s = Site.of(h, 2.5F);
		Horse horse = s.spawn(EntityType.HORSE);
		s.attach(horse);
		Site.steps(h, 15, () -> {
			s.assertWorking(horse, "on a whole walkway");
			// Removes the first walkway offset, leaving exactly one invalid walkway block.
			h.setBlock(s.rel().offset(AnimalPowerEngine.generateOffsetsForRadius(2.5F).get(0)), Blocks.AIR);
		}, () -> {
			h.assertTrue(s.speed() == 0 && s.engine().getInvalidBlockCount() == 1 && !s.engine().hasValidWorkingBlocks,
					"a gap in the walkway must stop output (speed " + s.speed() + ")");
			// A stopped crank keeps its claim but hands the horse its AI back.
			h.assertTrue(s.claims(horse) && !horse.isNoAi(), "a stopped crank keeps its worker but gives back its AI");
		});
	}

	/** Stats are read again while working, without a detach: a faster horse turns the crank faster. */
	@GameTest(template = "platform")
	public static void statChangeReachesOutput(GameTestHelper h) {
		// The 30-tick gap gives the engine time to read the stats again between the change and the
		// check.
		Site s = Site.of(h, 2.5F);
		Horse horse = s.spawn(EntityType.HORSE);
		s.attach(horse);
		// A one-element array, because the lambdas can only write to an effectively final holder.
		float[] before = new float[1];
		Site.steps(h, 30, () -> {
			s.assertWorking(horse, "reference horse");
			before[0] = s.speed();
			horse.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.45);
		}, () -> {
			// Expects the same 1.75 RPM factor that WorkerResolverTest pins for a movement speed
			// of 0.45.
			h.assertTrue(Math.abs(s.speed() - before[0] * 1.75F) < 1e-3, "speed " + s.speed() + " after doubling from " + before[0]);
			h.assertTrue(s.claims(horse), "a stat refresh must not detach");
		});
	}

	@GameTest(template = "platform")
	public static void breakAndDeathRelease(GameTestHelper h) {
		// Two separate cranks, so the break case and the death case each run with their own
		// worker.
		Site broken = Site.of(h, 2.5F), mourned = Site.of(h, new BlockPos(4, 2, 14), 2.5F);
		Horse first = broken.spawn(EntityType.HORSE), second = mourned.spawn(EntityType.HORSE);
		broken.attach(first);
		mourned.attach(second);
		Site.steps(h, 5, () -> {
			broken.assertWorking(first, "before the break");
			mourned.assertWorking(second, "before the death");
			// Removing the crank block must release its worker within the same tick, since the
			// assertion follows at once.
			h.setBlock(broken.rel(), Blocks.AIR);
			broken.assertReleased(first, "crank broken");
			// Maximum generic kill damage makes sure the horse dies; its release is checked only
			// at the next step, five ticks later.
			second.hurt(h.getLevel().damageSources().genericKill(), Float.MAX_VALUE);
		}, () -> {
			mourned.assertReleased(second, "worker died");
			h.assertTrue(mourned.speed() == 0, "a dead worker must not keep generating");
		});
	}

	/** A settled no-drop entry of this exact crank wins over detachWorker(true): its lead was already handled. */
	@GameTest(template = "platform")
	public static void settledNoDropWins(GameTestHelper h) {
		// Runs without ticks: the deferred entry is written by hand and the detach is called
		// directly.
		Site s = Site.of(h, 2.5F);
		Horse horse = s.spawn(EntityType.HORSE);
		s.attach(horse);
		// The entry matches this crank's position and instance UUID, with the drop flag false,
		// which is what lets it override detachWorker(true).
		CHPApi.deferredDetaches().put(h.getLevel(), horse.getUUID(),
				new DeferredDetachStore.Entry(s.pos(), s.engine().crankInstanceUuid(), false));
		int leads = s.leads();
		s.crank().detachWorker(true);
		s.assertReleased(horse, "no-drop detach");
		h.assertTrue(s.leads() == leads, "a settled no-drop entry must keep the lead from dropping");
		h.succeed();
	}

	/**
	 * A detach while the body is unloaded drops nothing then; the body's next load applies it and returns the
	 * lead, and a later unload and load of that body returns nothing more.
	 */
	@GameTest(template = "platform")
	public static void unloadedDetachAppliesOnceOnLoad(GameTestHelper h) {
		// Runs everything inside one step at tick 5, so unload, detach and both reloads happen in
		// a single tick.
		Site s = Site.of(h, 2.5F);
		Horse horse = s.spawn(EntityType.HORSE);
		s.attach(horse);
		Site.steps(h, 5, () -> {
			s.assertWorking(horse, "before the unload");
			int leads = s.leads();
			// After this the original horse is removed, and the crank's detach cannot reach any
			// loaded body.
			Horse body = reload(h, horse);
			s.crank().detachWorker(true);
			h.assertTrue(s.leads() == leads && s.engine().getWorkerUuid() == null, "an unloaded worker's detach must drop nothing now");
			// Adding the copy back is the load that must apply the stored detach and drop the one
			// lead.
			h.getLevel().addFreshEntity(body);
			s.assertReleased(body, "reloaded body");
			h.assertTrue(s.leads() == leads + 1, "the reloaded body must return its lead (" + (s.leads() - leads) + ")");
			// A second save, remove and re-add of the same body must not drop another lead, so the
			// stored detach applies only once.
			h.getLevel().addFreshEntity(reload(h, body));
			h.assertTrue(s.leads() == leads + 1, "a second load must not return the lead again");
		});
	}

	/** Unloads the body as a chunk unload does and returns the new object its saved tag makes, not yet joined. */
	private static Horse reload(GameTestHelper h, Horse body) {
		// The saved tag carries the UUID, so the copy loaded from it has the same identity the
		// crank claimed.
		CompoundTag tag = body.saveWithoutId(new CompoundTag());
		body.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
		Horse copy = EntityType.HORSE.create(h.getLevel());
		copy.load(tag);
		return copy;
	}
}
