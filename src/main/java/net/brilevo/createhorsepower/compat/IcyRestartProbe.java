/*
 * Runs a two-process save/reload acceptance check for horse cranks, driven one server tick at a
 * time and selected by the restart phase property. In the "write" phase it builds two cranks with
 * attached horses, samples them twice to prove they tick and orbit, unloads and reloads their
 * chunks, then saves. In the "read" phase it loads the worker and crank UUIDs from the write
 * phase's evidence file, checks that the same workers resume, then detaches them. `chunkStage`
 * selects the step: 0 samples, 1 waits for unload, 2 waits after re-forcing, and 3 re-samples. A
 * failure or success goes through `finish`, which writes `restart-<phase>.properties` and halts
 * the server.
 */
package net.brilevo.createhorsepower.compat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.brilevo.createhorsepower.blocks.crank.AbstractHorseCrankBlockEntity;
import net.brilevo.createhorsepower.blocks.crank.WorkerActivityControl;
import net.brilevo.createhorsepower.blocks.crank.WorkerAttachmentControl;
import net.brilevo.createhorsepower.content.crank.RedstoneMode;
import net.brilevo.createhorsepower.content.stats.WorkerResolver;
import net.brilevo.createhorsepower.platform.CHPApi;
import net.brilevo.createhorsepower.registry.BlockRegister;

/**
 * Fail-closed, process by process, for the real save/reload cycle. One Minecraft process writes the
 * save, the server is really shut down, and a second process loads only workers persisted under
 * fixed UUIDs.
 */
public final class IcyRestartProbe {
	/**
	 * An empty phase disables the probe entirely; any value other than "write" or "read" makes the
	 * first tick fail.
	 */
	private static final String PHASE = System.getProperty("createhorsepower.restart.phase", "");
	/**
	 * Chunk X coordinates are 2056>>4 = 128 and 2088>>4 = 130, so their forced 3x3 windows share
	 * chunk column 129.
	 */
	private static final BlockPos[] CRANKS = { new BlockPos(2056, 70, 2056), new BlockPos(2088, 70, 2056) };
	/**
	 * Filled by `initialize`, from freshly spawned horses in the write phase or from saved
	 * evidence in the read phase.
	 */
	private static final UUID[] WORKERS = new UUID[2];
	private static final UUID[] CRANK_IDS = new UUID[2];
	private static final double[] SAMPLE_X = new double[2];
	private static final double[] SAMPLE_Z = new double[2];
	private static final int[] SAMPLE_TICK = new int[2];
	private static final Properties EVIDENCE = new Properties();
	/**
	 * Old-generation objects kept across the unload so stages 1 and 2 can check removal reasons
	 * and prove reload built new instances.
	 */
	private static final Mob[] BEFORE_UNLOAD = new Mob[2];
	private static final AbstractHorseCrankBlockEntity[] CRANKS_BEFORE_UNLOAD = new AbstractHorseCrankBlockEntity[2];

	/**
	 * `ticks` counts only calls where the overworld exists; `fullyUnloadedSince` is -1 while the
	 * quiescence window has not started.
	 */
	private static int ticks, chunkStage, stageStartedTick, sampleServerTick, fullyUnloadedSince = -1;
	/**
	 * `done` makes every later `tick` and `finish` call a no-op.
	 */
	private static boolean initialized, sampled, done;

	private IcyRestartProbe() { }

	public static boolean enabled() {
		return !PHASE.isEmpty();
	}

	public static void tick(MinecraftServer server) {
		if (!enabled() || done) {
			return;
		}
		try {
			if (!PHASE.equals("write") && !PHASE.equals("read")) {
				throw new IllegalStateException("Unknown restart phase " + PHASE);
			}
			// A missing overworld returns before `ticks` is incremented, so such calls do not use
			// up the budget.
			var level = server.overworld();
			if (level == null) {
				return;
			}
			// Any stage that stalls ends in FAIL after 600 counted ticks.
			if (++ticks > 600) {
				throw new IllegalStateException("Restart probe exceeded 600 actual server ticks (chunkStage=" + chunkStage + ")");
			}
			if (!initialized) {
				initialize(level);
			}

			// Stage 1: waits until each worker is gone from the entity index, its chunk is
			// unloaded and the old block entity is removed.
			if (chunkStage == 1) {
				for (int i = 0; i < CRANKS.length; i++) {
					if (level.getEntity(WORKERS[i]) != null || level.hasChunkAt(CRANKS[i]) || !CRANKS_BEFORE_UNLOAD[i].isRemoved()) {
						// Anything from the old generation still loaded restarts
						// the quiescence window.
						fullyUnloadedSince = -1;
						return;
					}
					// Only checked once the worker is absent, so a despawn or death during the
					// unload fails instead of passing as an unload.
					require(BEFORE_UNLOAD[i].getRemovalReason() == Entity.RemovalReason.UNLOADED_TO_CHUNK,
							"Worker vanished for a reason other than real chunk unloading " + i);
				}
				if (fullyUnloadedSince < 0) {
					fullyUnloadedSince = ticks;
				}
				if (ticks - fullyUnloadedSince < 20) {
					// Prove the earlier presence/absence answers were stable
					// across real server ticks, not one overwritten sample.
					return;
				}
				// The save happens while everything is unloaded, before the chunks are forced back
				// in.
				server.saveEverything(true, true, true);
				for (int i = 0; i < CRANKS.length; i++) {
					EVIDENCE.setProperty("worker." + i + ".chunkUnloaded", "true");
					EVIDENCE.setProperty("worker." + i + ".blockEntityUnloaded", "true");
					EVIDENCE.setProperty("worker." + i + ".unloadedQuiescenceTicks", Integer.toString(ticks - fullyUnloadedSince));
				}
				forceTestChunks(level, true);
				chunkStage = 2;
				stageStartedTick = ticks;
				return;
			}
			if (chunkStage == 2) {
				// Gives the re-forced chunks 60 ticks to load their entities and block entities
				// before lookups.
				if (ticks - stageStartedTick < 60) {
					return;
				}
				for (int i = 0; i < CRANKS.length; i++) {
					var worker = requireWorker(level, i);
					// Reference inequality proves the reloaded worker and crank were deserialized
					// into new objects.
					require(worker != BEFORE_UNLOAD[i], "Chunk reload reused an unloaded object " + i);
					require(requireCrank(level, i) != CRANKS_BEFORE_UNLOAD[i], "Chunk reload reused a block entity " + i);
					EVIDENCE.setProperty("worker." + i + ".chunkReloaded", "true");
				}
				// Stage 3 then takes the general path below: it waits 30 ticks, verifies, and ends
				// with PASS because the stage is no longer 0.
				captureSamples(level);
				chunkStage = 3;
				return;
			}

			// Warm-up after startup; stages 1 and 2 return above, so this only delays the first
			// sample.
			if (ticks < 60) {
				return;
			}
			if (!sampled) {
				captureSamples(level);
				return;
			}
			// Two samples on real ticks prove that the indexed worker updates,
			// not merely that it is present in the table.
			if (ticks - sampleServerTick < 30) {
				return;
			}
			verifySamples(level);

			// Only the write phase, and only once, goes through the unload/reload stages; the read
			// phase goes straight to the final save.
			if (PHASE.equals("write") && chunkStage == 0) {
				for (int i = 0; i < CRANKS.length; i++) {
					BEFORE_UNLOAD[i] = requireWorker(level, i);
					CRANKS_BEFORE_UNLOAD[i] = requireCrank(level, i);
					// Keeps the pre-unload displacement, because the post-reload `verifySamples`
					// call overwrites the plain displacement key.
					EVIDENCE.setProperty("worker." + i + ".preUnloadDisplacement", EVIDENCE.getProperty("worker." + i + ".displacement"));
				}
				server.saveEverything(true, true, true);
				forceTestChunks(level, false);
				chunkStage = 1;
				stageStartedTick = ticks;
				return;
			}
			server.saveEverything(true, true, true);
			finish(server, "PASS", PHASE.equals("write")
					? "actual indexed ticks, orbit and chunk reload verified; world saved for a fresh JVM"
					: "persisted workers resumed in a fresh JVM; original AI and attachments restored");
		} catch (Throwable failure) {
			finish(server, "FAIL", failure.toString());
		}
	}

	/**
	 * Checks that each reloaded crank still references its saved worker and its own instance UUID,
	 * then records position and `tickCount` baselines.
	 */
	private static void captureSamples(ServerLevel level) {
		for (int i = 0; i < CRANKS.length; i++) {
			var worker = requireWorker(level, i);
			var crank = requireCrank(level, i);
			require(worker.getUUID().equals(crank.engine().getWorkerUuid()), "Loaded crank lost saved worker UUID " + i);
			require(CRANK_IDS[i].equals(crank.engine().crankInstanceUuid()), "Crank instance UUID changed across reload " + i);
			require(crank.engine().isWorkerAttachmentValid(worker), "Attachment did not recover " + i);
			require(worker.isNoAi(), "Working worker must have AI suppression " + i);
			SAMPLE_X[i] = worker.getX();
			SAMPLE_Z[i] = worker.getZ();
			SAMPLE_TICK[i] = worker.tickCount;
		}
		sampled = true;
		sampleServerTick = ticks;
	}

	/**
	 * Example: a move of dx = 0.3, dz = 0.4 gives displacement 0.5, which passes the 0.02 minimum.
	 */
	private static void verifySamples(ServerLevel level) {
		for (int i = 0; i < CRANKS.length; i++) {
			var worker = requireWorker(level, i);
			var crank = requireCrank(level, i);
			double dx = worker.getX() - SAMPLE_X[i];
			double dz = worker.getZ() - SAMPLE_Z[i];
			double displacement = Math.sqrt(dx * dx + dz * dz);
			// Over at least 30 server ticks, the worker's own counter must advance by 20 or more,
			// so a body that is only indexed but not ticking fails.
			require(worker.tickCount >= SAMPLE_TICK[i] + 20, "Indexed worker is not actually ticking " + i);
			require(displacement > 0.02, "Worker did not actually orbit after reload " + i);
			require(Math.abs(crank.engine().generatedSpeed()) > 0.01F, "Crank has no live generated output " + i);
			var expectedUuid = WORKERS[i];
			// The single-block box is inflated 12 each way to a 25-block cube, which covers the
			// horse spawned 3 blocks away; a count of 2 would mean a duplicated body.
			long count = level.getEntitiesOfClass(Mob.class, new AABB(CRANKS[i]).inflate(12.0),
					candidate -> expectedUuid.equals(candidate.getUUID())).size();
			require(count == 1, "Expected exactly one indexed body for persisted worker " + i + ", found " + count);
			EVIDENCE.setProperty("worker." + i + ".uuid", worker.getUUID().toString());
			EVIDENCE.setProperty("worker." + i + ".type", BuiltInRegistries.ENTITY_TYPE.getKey(worker.getType()).toString());
			EVIDENCE.setProperty("worker." + i + ".crank", crank.engine().crankInstanceUuid().toString());
			EVIDENCE.setProperty("worker." + i + ".displacement", Double.toString(displacement));
			EVIDENCE.setProperty("worker." + i + ".tickDelta", Integer.toString(worker.tickCount - SAMPLE_TICK[i]));
			EVIDENCE.setProperty("worker." + i + ".rpm", Float.toString(crank.engine().generatedSpeed()));
			// Only the read phase detaches; the write phase must leave workers attached so the
			// saved world still holds them.
			if (PHASE.equals("read")) {
				crank.detachWorker(true);
				require(!worker.isLeashed(), "Detach left a leash after restart " + i);
				require(!WorkerAttachmentControl.hasMarker(worker) && !WorkerActivityControl.hasMarker(worker),
						"Detach left ownership markers " + i);
				// Worker 1 was spawned with NoAI set and worker 0 without, so detach must restore
				// each worker's own value rather than a fixed one.
				require(worker.isNoAi() == (i == 1), "Original NoAI baseline was not restored " + i);
				EVIDENCE.setProperty("worker." + i + ".restoredNoAi", Boolean.toString(worker.isNoAi()));
			}
		}
	}

	/**
	 * Toggles forcing on the 3x3 chunk square around each crank; for 2056 that is chunks 127 to
	 * 129.
	 */
	private static void forceTestChunks(ServerLevel level, boolean forced) {
		for (BlockPos pos : CRANKS) {
			for (int x = (pos.getX() >> 4) - 1; x <= (pos.getX() >> 4) + 1; x++) {
				for (int z = (pos.getZ() >> 4) - 1; z <= (pos.getZ() >> 4) + 1; z++) {
					level.setChunkForced(x, z, forced);
				}
			}
			if (forced) {
				// Actually loads the crank's chunk.
				level.getChunkAt(pos);
			}
		}
	}

	private static void initialize(ServerLevel level) throws Exception {
		// The sentinel file and the working-directory match keep the probe from running against an
		// ordinary server directory.
		require(Files.isRegularFile(directory().resolve(".chp-isolated-restart-probe")), "Missing isolated restart directory sentinel");
		require(Path.of(System.getProperty("user.dir")).toAbsolutePath().normalize()
				.equals(directory().toAbsolutePath().normalize()), "Restart evidence directory must be the dedicated server working directory");
		// Icy mode is detected from the registry and must match what the launcher asked for, so a
		// missing or extra mod fails early.
		boolean icy = BuiltInRegistries.ENTITY_TYPE.containsKey(CHPApi.id("icys-better-horses", "arabian_horse"));
		require(icy == Boolean.getBoolean("createhorsepower.icyExpected"), "Actual Icy dependency presence differs from requested mode");
		EVIDENCE.setProperty("icy", Boolean.toString(icy));
		EVIDENCE.setProperty("phase", PHASE);
		EVIDENCE.setProperty("pid", Long.toString(ProcessHandle.current().pid()));
		// Chunks are forced before any crank or worker lookup so the saved entities can be found.
		forceTestChunks(level, true);
		if (PHASE.equals("read")) {
			Properties saved = new Properties();
			try (var in = Files.newInputStream(directory().resolve("restart-write.properties"))) {
				saved.load(in);
			}
			// A read run can only follow a write run that ended in PASS with the same mod mode.
			require("PASS".equals(saved.getProperty("status")), "Write phase did not complete");
			require(Boolean.toString(icy).equals(saved.getProperty("icy")), "Restart mod mode differs from saved world");
			for (int i = 0; i < CRANKS.length; i++) {
				WORKERS[i] = UUID.fromString(saved.getProperty("worker." + i + ".uuid"));
				CRANK_IDS[i] = UUID.fromString(saved.getProperty("worker." + i + ".crank"));
			}
		} else {
			// A leftover write evidence file means the directory was reused, so the run fails
			// instead of mixing results.
			require(!Files.exists(directory().resolve("restart-write.properties")), "Write probe refuses to overwrite previous evidence");
			for (int i = 0; i < CRANKS.length; i++) {
				BlockPos pos = CRANKS[i];
				// Lays a 17x17 stone-brick floor below the crank level and clears five layers of
				// air above it for the orbit.
				for (int x = -8; x <= 8; x++) {
					for (int z = -8; z <= 8; z++) {
						level.setBlock(pos.offset(x, -1, z), Blocks.STONE_BRICKS.defaultBlockState(), 3);
						for (int y = 0; y <= 4; y++) {
							level.setBlock(pos.offset(x, y, z), Blocks.AIR.defaultBlockState(), 3);
						}
					}
				}
				level.setBlock(pos, BlockRegister.HORSE_CRANK.get().defaultBlockState(), 3);
				var crank = requireCrank(level, i);
				EntityType<?> type = icy ? BuiltInRegistries.ENTITY_TYPE.get(CHPApi.id("icys-better-horses", "arabian_horse")) : EntityType.HORSE;
				Horse horse = (Horse) type.create(level);
				require(horse != null, "Released worker factory returned null");
				horse.moveTo(pos.getX() + 3.0, pos.getY(), pos.getZ() + 0.5, 0.0f, 0.0f);
				horse.setTamed(true);
				// Sets the NoAI baseline that the read phase later expects detach to restore.
				horse.setNoAi(i == 1);
				require(level.addFreshEntity(horse), "Could not register real worker");
				// The leash to a knot at the crank is put on before the crank attaches the horse.
				horse.setLeashedTo(LeashFenceKnotEntity.getOrCreateKnot(level, pos), false);
				crank.engine().setRedstoneMode(RedstoneMode.IGNORE);
				crank.engine().attachWorker(horse, WorkerResolver.resolve(horse));
				WORKERS[i] = horse.getUUID();
				CRANK_IDS[i] = crank.engine().crankInstanceUuid();
			}
		}
		initialized = true;
	}

	private static AbstractHorseCrankBlockEntity requireCrank(ServerLevel level, int i) {
		// A missing or different block entity fails with a message instead of a
		// `ClassCastException`.
		require(level.getBlockEntity(CRANKS[i]) instanceof AbstractHorseCrankBlockEntity, "Saved crank missing " + i);
		return (AbstractHorseCrankBlockEntity) level.getBlockEntity(CRANKS[i]);
	}

	private static Mob requireWorker(ServerLevel level, int i) {
		Entity entity = level.getEntity(WORKERS[i]);
		// An entity that is still indexed but dead or removed counts as missing.
		require(entity instanceof Mob mob && mob.isAlive() && !entity.isRemoved(), "Saved indexed worker missing " + i);
		return (Mob) entity;
	}

	private static void require(boolean condition, String message) {
		if (!condition) throw new IllegalStateException(message);
	}

	/**
	 * There is no fallback directory; an unset or blank property makes the probe fail.
	 */
	private static Path directory() {
		String path = System.getProperty("createhorsepower.restart.dir");
		if (path != null && !path.isBlank()) {
			return Path.of(path);
		}
		throw new IllegalStateException("Restart probe requires explicit isolated directory");
	}

	/**
	 * Writes status and message last, so a FAIL file still holds the evidence gathered up to the
	 * failure.
	 */
	private static void finish(MinecraftServer server, String status, String message) {
		if (done) {
			return;
		}
		done = true;
		EVIDENCE.setProperty("status", status);
		EVIDENCE.setProperty("message", message);
		try {
			Files.createDirectories(directory());
			try (var out = Files.newOutputStream(directory().resolve("restart-" + PHASE + ".properties"))) {
				EVIDENCE.store(out, "CHP isolated separate-process restart acceptance");
			}
		} catch (Exception e) {
			System.err.println("CHP_RESTART_PROBE could not write evidence: " + e);
		}
		System.out.println("CHP_RESTART_PROBE " + PHASE + " " + status + " " + message);
		// Halting ends the process after one probe result.
		server.halt(false);
	}
}
