/*
 * Runs a two-phase restart acceptance check from the server tick. With the phase property set to
 * "write", it builds a small pad, places a Horse Crank, spawns a Create Bionics Oxhauler, fuels
 * it, leashes it and attaches it as the crank's worker. With "read", it loads the write phase's
 * evidence and checks the same worker and crank UUIDs in the reloaded world. In both phases, tick
 * initializes once, samples the worker 85 ticks after initialization and verifies movement, speed
 * and fuel use 150 ticks after it. All state is static, and finish stores the gathered EVIDENCE
 * properties once, prints a status line and halts the server; any thrown failure becomes a FAIL
 * record.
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
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.level.block.Blocks;
import net.brilevo.createhorsepower.blocks.crank.AbstractHorseCrankBlockEntity;
import net.brilevo.createhorsepower.content.crank.RedstoneMode;
import net.brilevo.createhorsepower.content.stats.WorkerResolver;
import net.brilevo.createhorsepower.platform.CHPApi;
import net.brilevo.createhorsepower.registry.BlockRegister;

/** Restart probe: a write phase and a read phase in separate JVMs against one saved overworld. */
public final class BionicsRestartProbe {
    /**
     * An empty default disables the probe; enabled() and every phase branch read this single
     * value, which is fixed at class load.
     */
    private static final String PHASE = System.getProperty("createhorsepower.bionicsRestartPhase", "");
    /**
     * Both the chunk forcing and the write-phase pad are centred on this block.
     */
    private static final BlockPos CRANK_POS = new BlockPos(2056, 70, 2056);
    /**
     * Filled in by initialize, sample and verify, then written to disk once by finish.
     */
    private static final Properties EVIDENCE = new Properties();
    /**
     * In the write phase these come from the live mob and crank engine; in the read phase they are
     * parsed from the saved file. worker() and sample() compare against them.
     */
    private static UUID workerId, crankId;
    /**
     * The worker's horizontal position at the sample tick, which verify measures displacement
     * from.
     */
    private static double sampleX, sampleZ;
    /**
     * ticks counts calls once the overworld exists, and startTick is ticks at initialization. If
     * initialize runs when ticks is 1, sampling happens at 86 and verification at 151, well inside
     * the 600-tick timeout.
     */
    private static int sampleTick, sampleFuel, startTick, ticks;
    /**
     * initialized keeps initialize to a single run; done makes both tick and finish no-ops after
     * the first finish.
     */
    private static boolean initialized, done;

    private BionicsRestartProbe() {
    }

    public static boolean enabled() {
        return !PHASE.isEmpty();
    }

    /**
     * Every failed check throws, and tick catches the exception and turns its message into a FAIL
     * record.
     */
    private static void need(boolean condition, String message) {
        if (!condition)
            throw new IllegalStateException(message);
    }

    private static Path directory() {
        return Path.of(System.getProperty("createhorsepower.restart.dir", ""));
    }

    /**
     * Calls a public no-argument getter by name so the probe needs no compile-time Bionics types;
     * a non-Number result fails the cast.
     */
    private static int get(Mob mob, String name) throws Exception {
        return ((Number) mob.getClass().getMethod(name).invoke(mob)).intValue();
    }

    /**
     * Looks up a public setter that takes one int parameter.
     */
    private static void set(Mob mob, String name, int value) throws Exception {
        mob.getClass().getMethod(name, int.class).invoke(mob, value);
    }

    /**
     * Block coordinates shifted right by 4 give chunk coordinates. For 2056 that is chunk 128, so
     * chunks 127 to 129 on both axes, nine chunks in all, are forced; getChunkAt then loads the
     * crank's chunk immediately.
     */
    private static void force(ServerLevel level) {
        for (int x = (CRANK_POS.getX() >> 4) - 1; x <= (CRANK_POS.getX() >> 4) + 1; x++) {
            for (int z = (CRANK_POS.getZ() >> 4) - 1; z <= (CRANK_POS.getZ() >> 4) + 1; z++) {
                level.setChunkForced(x, z, true);
            }
        }
        level.getChunkAt(CRANK_POS);
    }

    /**
     * Fails the run when the block entity is missing or of another type, for example if the crank
     * did not survive the reload.
     */
    private static AbstractHorseCrankBlockEntity crank(ServerLevel level) {
        var be = level.getBlockEntity(CRANK_POS);
        need(be instanceof AbstractHorseCrankBlockEntity, "Persisted Horse Crank missing");
        return (AbstractHorseCrankBlockEntity) be;
    }

    /**
     * Looks the worker up by UUID in the level's entity index and requires a living Mob of the
     * Oxhauler registry type.
     */
    private static Mob worker(ServerLevel level) {
        var entity = level.getEntity(workerId);
        need(entity instanceof Mob && entity.isAlive(), "Real persisted Oxhauler absent from entity index");
        Mob mob = (Mob) entity;
        need("createbionics:oxhauler".equals(BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString()),
                "Restored entity has wrong type");
        return mob;
    }

    /**
     * The guards run before any chunk is forced or block is changed: sentinel file, working
     * directory, runtime flag, registered Oxhauler type, then a known phase.
     */
    private static void initialize(ServerLevel level) throws Exception {
        need(Files.isRegularFile(directory().resolve(".chp-isolated-bionics-probe")),
                "Missing isolated Bionics restart sentinel");
        // Both paths are made absolute and normalized, so different spellings of the same
        // directory compare equal.
        need(Path.of(System.getProperty("user.dir")).toAbsolutePath().normalize()
                .equals(directory().toAbsolutePath().normalize()),
                "Refusing non-isolated Bionics restart directory");
        need(Boolean.getBoolean("createhorsepower.bionicsExpected"), "Bionics runtime flag missing");
        need(BuiltInRegistries.ENTITY_TYPE.containsKey(CHPApi.id("createbionics", "oxhauler")),
                "Required real Bionics jar not loaded");
        need(PHASE.equals("write") || PHASE.equals("read"), "Unknown Bionics restart phase");
        force(level);
        EVIDENCE.setProperty("phase", PHASE);
        EVIDENCE.setProperty("pid", Long.toString(ProcessHandle.current().pid()));
        if (PHASE.equals("write")) {
            // Refuses a second write run, so evidence that a read phase depends on is never
            // replaced.
            need(!Files.exists(directory().resolve("bionics-write.properties")), "Refusing to overwrite saved evidence");
            // Offsets -6 to 6 give a 13 by 13 area: bedrock two blocks down, a cobblestone floor
            // one down and air at crank height. Flag 3 updates neighbours and sends the change to
            // clients.
            for (int x = -6; x <= 6; x++) {
                for (int z = -6; z <= 6; z++) {
                    var pos = CRANK_POS.offset(x, 0, z);
                    level.setBlock(pos.below(2), Blocks.BEDROCK.defaultBlockState(), 3);
                    level.setBlock(pos.below(), Blocks.COBBLESTONE.defaultBlockState(), 3);
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                }
            }
            // Placed after the clearing loop, which would otherwise overwrite it with air.
            level.setBlock(CRANK_POS, BlockRegister.HORSE_CRANK.get().defaultBlockState(), 3);
            var type = BuiltInRegistries.ENTITY_TYPE
                    .get(CHPApi.id("createbionics", "oxhauler"));
            // The first create only checks the runtime type; the instance actually spawned comes
            // from the second call.
            need(type.create(level) instanceof Mob, "Released Bionics type not a Mob");
            Mob mob = (Mob) type.create(level);
            // Spawns the mob 3 blocks along X and half a block along Z from the crank's block
            // corner, at crank height, with zero yaw and pitch.
            mob.moveTo(CRANK_POS.getX() + 3.0, CRANK_POS.getY(), CRANK_POS.getZ() + 0.5, 0, 0);
            need(level.addFreshEntity(mob), "Oxhauler failed to join world");
            set(mob, "setAssembly", 3);
            set(mob, "setFuel", 1800);
            // Reading back proves the reflected setters worked; assembly 3 is the minimum that
            // CreateBionicsCompat.operational accepts.
            need(get(mob, "getAssembly") == 3 && get(mob, "getFuel") == 1800,
                    "Upstream fuel/assembly API mismatch");
            // getOrCreateKnot reuses an existing knot at the crank position or makes one.
            mob.setLeashedTo(LeashFenceKnotEntity.getOrCreateKnot(level, CRANK_POS), false);
            var be = crank(level);
            be.engine().setRedstoneMode(RedstoneMode.IGNORE);
            var stats = WorkerResolver.resolve(mob);
            // The stats must be valid before attachWorker receives them.
            need(stats.isValid(), "Real Bionics work policy rejected configured worker");
            be.engine().attachWorker(mob, stats);
            // Refuse before saving if the fixture's crank path is invalid.
            need(be.engine().hasValidWorkingBlocks, "Real Bionics restart fixture has an invalid crank path at its scanned height");
            need(be.engine().getInvalidBlockCount() == 0, "Real Bionics restart fixture has unwalkable track blocks");
            // These IDs reach the evidence file through verify, which is where the read phase
            // loads them from.
            workerId = mob.getUUID();
            crankId = be.engine().crankInstanceUuid();
        } else {
            Properties previous = new Properties();
            // The read phase depends on the write phase's evidence file; its "fuel" entry is the
            // fuel left when the write phase verified.
            try (var in = Files.newInputStream(directory().resolve("bionics-write.properties"))) {
                previous.load(in);
            }
            // A FAIL or incomplete write run blocks the read phase here.
            need("PASS".equals(previous.getProperty("status")), "Write phase not complete");
            workerId = UUID.fromString(previous.getProperty("uuid"));
            crankId = UUID.fromString(previous.getProperty("crank"));
            EVIDENCE.setProperty("savedFuel", previous.getProperty("fuel"));
        }
        initialized = true;
        // Sample and verify offsets are counted from this tick.
        startTick = ticks;
    }

    private static void sample(ServerLevel level) throws Exception {
        Mob mob = worker(level);
        var be = crank(level);
        // The crank must keep its instance UUID across the reload, so a new crank at the same
        // position would fail this check.
        need(crankId.equals(be.engine().crankInstanceUuid()), "Crank changed identity on JVM restart");
        need(workerId.equals(be.engine().getWorkerUuid()), "Saved assignment changed on JVM restart");
        need(be.engine().isWorkerAttachmentValid(mob), "Saved leash/crank attachment was not recovered");
        need(be.engine().hasValidWorkingBlocks, "Persisted Bionics crank path became invalid after world reload");
        need(get(mob, "getAssembly") == 3, "Bionics assembly did not survive restart");
        // Uses the same eligibility check as live crank work.
        need(CreateBionicsCompat.canWork(mob), "Restored real robot is ineligible");
        sampleX = mob.getX();
        sampleZ = mob.getZ();
        sampleTick = mob.tickCount;
        sampleFuel = get(mob, "getFuel");
        // A positive baseline is needed so verify can measure a debit against it.
        need(sampleFuel > 0, "Fuel was lost before sampling");
        EVIDENCE.setProperty("initialFuel", Integer.toString(sampleFuel));
    }

    /**
     * Runs 65 ticks after sample (150 minus 85) and compares the worker's state against the
     * sampled values.
     */
    private static void verify(ServerLevel level) throws Exception {
        Mob mob = worker(level);
        var be = crank(level);
        int remaining = get(mob, "getFuel");
        // Horizontal distance only; moving 0.03 on X and 0.04 on Z gives 0.05, which passes the
        // 0.03 threshold.
        double displacement = Math.hypot(mob.getX() - sampleX, mob.getZ() - sampleZ);
        // At least 40 entity ticks must elapse within the 65 probe ticks.
        need(mob.tickCount - sampleTick >= 40, "Restored entity was not actually ticking");
        need(displacement > 0.03, "Restored Oxhauler did not move around real crank");
        need(Math.abs(be.engine().generatedSpeed()) > 0.01f, "Restored crank was not generating speed");
        // fuelAfterWorkTick removes one unit per call, so a drop of 35 or more means at least 35
        // debits between sample and verify.
        need(remaining < sampleFuel && sampleFuel - remaining >= 35,
                "Real Bionics fuel was not debited during running crank");
        if (PHASE.equals("read")) {
            int saved = Integer.parseInt(EVIDENCE.getProperty("savedFuel"));
            // Fuel sampled after reload must be positive and no higher than the saved value; saved
            // 1700 with 1690 sampled passes, but 1800 fails.
            need(sampleFuel <= saved && sampleFuel > 0, "Bionics fuel was not persisted across JVM boundary");
        }
        EVIDENCE.setProperty("uuid", workerId.toString());
        EVIDENCE.setProperty("crank", crankId.toString());
        EVIDENCE.setProperty("assembly", Integer.toString(get(mob, "getAssembly")));
        EVIDENCE.setProperty("fuel", Integer.toString(remaining));
        EVIDENCE.setProperty("tickDelta", Integer.toString(mob.tickCount - sampleTick));
        EVIDENCE.setProperty("displacement", Double.toString(displacement));
        EVIDENCE.setProperty("rpm", Float.toString(be.engine().generatedSpeed()));
        // Saves every level with all three flags set, so the write phase's world is on disk before
        // finish halts the server.
        level.getServer().saveEverything(true, true, true);
    }

    public static void tick(MinecraftServer server) {
        // Returns early when the probe is disabled or already finished, so later ticks do nothing.
        if (!enabled() || done)
            return;
        try {
            ServerLevel level = server.overworld();
            if (level == null)
                return;
            // A run that never reaches verify fails after 600 ticks.
            if (++ticks > 600)
                throw new IllegalStateException("Bionics restart phase timed out");
            if (!initialized)
                initialize(level);
            if (ticks == startTick + 85)
                sample(level);
            if (ticks == startTick + 150) {
                verify(level);
                // Reached only when verify throws nothing.
                finish(server, "PASS", "real Bionics entity, fuel, attachment and generated speed persisted");
            }
        } catch (Throwable failure) {
            // Catching Throwable also turns reflection errors and linkage failures into a FAIL
            // record instead of letting them propagate out of the tick.
            finish(server, "FAIL", failure.toString());
        }
    }

    private static void finish(MinecraftServer server, String status, String message) {
        // A second call cannot overwrite the first outcome.
        if (done)
            return;
        done = true;
        EVIDENCE.setProperty("status", status);
        EVIDENCE.setProperty("message", message);
        // The file name follows the phase, so the write phase produces the
        // bionics-write.properties that the read phase loads.
        try (var out = Files.newOutputStream(directory().resolve("bionics-" + PHASE + ".properties"))) {
            EVIDENCE.store(out, "Real Bionics JVM restart acceptance");
        } catch (Exception e) {
            // A failed evidence write is only reported; the status line is still printed and the
            // server still halts.
            System.err.println("CHP_BIONICS_RESTART cannot write evidence: " + e);
        }
        System.out.println("CHP_BIONICS_RESTART " + PHASE + " " + status + " " + message);
        // Halts without waiting for shutdown to complete.
        server.halt(false);
    }
}
