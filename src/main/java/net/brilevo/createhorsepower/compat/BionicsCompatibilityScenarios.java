/*
 * Game test bodies that drive a real Create: Bionics Oxhauler through the mod's worker resolver
 * and crank engine. Each scenario spawns the entity through oxhauler, which first runs the
 * property and registry gate in required and then sets assembly and fuel through the reflective
 * get and set helpers. Scenarios that use a crank first build a ring of cobblestone on bedrock
 * with crank and bind the worker with attach. They then chain delayed checks with runAfterDelay,
 * comparing generated speed and reflected fuel readings between stages, and finish by calling
 * succeed.
 */
package net.brilevo.createhorsepower.compat;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.brilevo.createhorsepower.blocks.crank.AbstractHorseCrankBlockEntity;
import net.brilevo.createhorsepower.blocks.crank.HorseCrankEngine;
import net.brilevo.createhorsepower.content.crank.RedstoneMode;
import net.brilevo.createhorsepower.content.stats.WorkerResolver;
import net.brilevo.createhorsepower.platform.CHPApi;
import net.brilevo.createhorsepower.registry.BlockRegister;

/** Game test scenarios run against the real Create: Bionics mod. */
public final class BionicsCompatibilityScenarios {
    /**
     * Positions are relative to the test structure; SPAWN sits three blocks along x from CRANK,
     * the same distance as the radius the track is built with.
     */
    private static final BlockPos CRANK = new BlockPos(4, 2, 4);
    private static final BlockPos SPAWN = new BlockPos(7, 2, 4);
    private BionicsCompatibilityScenarios() {}

    /**
     * Boolean.getBoolean is true only when the system property equals "true", so the scenarios
     * fail fast unless the run asked for them and the Oxhauler ID is registered.
     */
    private static void required(GameTestHelper h) {
        h.assertTrue(Boolean.getBoolean("createhorsepower.bionicsExpected"), "Bionics namespace must only execute in explicitly requested real-mod CI");
        h.assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(CHPApi.id("createbionics", "oxhauler")), "Required Create: Bionics Oxhauler registry entry missing");
    }

    /**
     * Calls a public no-argument getter by name and narrows any Number result to int; a missing
     * method becomes an AssertionError naming it, so the test fails rather than erroring.
     */
    private static int get(Mob mob, String method) {
        try { return ((Number) mob.getClass().getMethod(method).invoke(mob)).intValue(); }
        catch (ReflectiveOperationException e) { throw new AssertionError("Required released Bionics API missing: " + method, e); }
    }

    /**
     * After invoking the setter, it reads the value back, using getFuel for setFuel and
     * getAssembly for any other name, and fails if the stored value differs from what was written.
     */
    private static void set(Mob mob, String method, int value) {
        try {
            mob.getClass().getMethod(method, int.class).invoke(mob, value);
            if (get(mob, method.equals("setFuel") ? "getFuel" : "getAssembly") != value)
                throw new AssertionError("Bionics API did not persist " + method + "(" + value + ")");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError("Required released Bionics API missing: " + method, e);
        }
    }

    private static Mob oxhauler(GameTestHelper h, int assembly, int fuel) {
        required(h);
        // The entity type registry falls back to the pig type for an unknown ID, so the next check
        // catches a lookup that silently missed.
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(CHPApi.id("createbionics", "oxhauler"));
        h.assertTrue(type != EntityType.PIG, "Unknown Bionics entity type");
        h.assertTrue(type.create(h.getLevel()) instanceof Mob, "Real Bionics entity is not a Mob");
        Mob mob = (Mob) type.create(h.getLevel());
        h.assertTrue(mob != null, "Cannot create real Oxhauler entity");
        // The spawn point is converted to absolute coordinates because the helper's positions are
        // relative to the test structure.
        mob.moveTo(h.absolutePos(SPAWN), 0, 0);
        h.assertTrue(h.getLevel().addFreshEntity(mob), "Real Oxhauler failed to join world");
        set(mob, "setAssembly", assembly); set(mob, "setFuel", fuel);
        // Cross-checks the compat layer against the inputs: for example assembly 3 with fuel 500
        // must work, assembly 2 must not, and fuel -1 works only on the NeoForge build.
        h.assertTrue(CreateBionicsCompat.canWork(mob) == (assembly == 3 && (fuel > 0 || (fuel == -1 && neoForge(mob)))), "Real Bionics work state contradicts assembly/fuel API");
        return mob;
    }

    private static boolean neoForge(Mob mob) {
        // The NeoForge release of Bionics is recognised by its boolean isFueled method.
        try { return mob.getClass().getMethod("isFueled").getReturnType() == boolean.class; }
        catch (NoSuchMethodException e) { return false; }
    }

    private static AbstractHorseCrankBlockEntity crank(GameTestHelper h) {
        // Each offset gets bedrock underneath and cobblestone on top, laying the ring the worker
        // walks; invalidTrackStopsRealFuelBurn later clears the cobblestone to break it.
        for (BlockPos offset : HorseCrankEngine.generateOffsetsForRadius(3.0f)) {
            h.setBlock(CRANK.offset(offset).below(), Blocks.BEDROCK);
            h.setBlock(CRANK.offset(offset), Blocks.COBBLESTONE);
        }
        h.setBlock(CRANK, BlockRegister.HORSE_CRANK.get());
        h.assertTrue(h.getLevel().getBlockEntity(h.absolutePos(CRANK)) instanceof AbstractHorseCrankBlockEntity, "Real Horse Crank block entity missing");
        return (AbstractHorseCrankBlockEntity) h.getLevel().getBlockEntity(h.absolutePos(CRANK));
    }

    /**
     * The worker must resolve to a valid profile before attaching; the leash goes to a knot at the
     * crank's own position, and IGNORE mode keeps redstone from gating output during the test.
     */
    private static void attach(GameTestHelper h, AbstractHorseCrankBlockEntity crank, Mob mob) {
        WorkerResolver.ResolvedWorker profile = WorkerResolver.resolve(mob);
        h.assertTrue(profile.isValid(), "Real assembled/fueled Bionics worker was rejected");
        mob.setLeashedTo(LeashFenceKnotEntity.getOrCreateKnot(h.getLevel(), crank.getBlockPos()), false);
        crank.engine().setRedstoneMode(RedstoneMode.IGNORE);
        crank.engine().attachWorker(mob, profile);
        h.assertTrue(crank.engine().isWorkerAttachmentValid(mob), "Real Oxhauler could not attach");
    }

    /**
     * Walks one robot through each eligibility case in turn: complete and fueled, then assembly 2,
     * then fuel 0, then the -1 sentinel.
     */
    public static void realRegistryAndFuelPolicy(GameTestHelper h) {
        Mob robot = oxhauler(h, 3, 500);
        h.assertTrue(WorkerResolver.resolve(robot).isValid(), "Real robot profile not eligible");
        set(robot, "setAssembly", 2);
        h.assertTrue(!WorkerResolver.resolve(robot).isValid(), "Incomplete real robot must be rejected");
        set(robot, "setAssembly", 3); set(robot, "setFuel", 0);
        h.assertTrue(!WorkerResolver.resolve(robot).isValid(), "Empty real robot must be rejected");
        // -1 is the creative fuel sentinel; only NeoForge Bionics may accept it.
        set(robot, "setFuel", -1);
        h.assertTrue(WorkerResolver.resolve(robot).isValid() == neoForge(robot), "Only NeoForge Bionics may accept creative -1 sentinel");
        robot.discard(); h.succeed();
    }

    public static void realRiderWaterAndTamingPolicy(GameTestHelper h, Player rider) {
        Mob robot = oxhauler(h, 3, 500);
        h.assertTrue(WorkerResolver.resolve(robot).isValid(), "Assembled Oxhauler must work even with configured requireTamedHorse=true");
        // Forced mounting lets the test player ride regardless of the usual mount rules, so only
        // the ridden state is under test.
        h.assertTrue(rider.startRiding(robot, true), "Test player failed to mount real Oxhauler");
        h.assertTrue(robot.isVehicle() && !CreateBionicsCompat.canWork(robot), "Ridden real Bionics Oxhauler must be ineligible");
        rider.stopRiding();
        h.assertTrue(CreateBionicsCompat.canWork(robot), "Real Oxhauler must become eligible after dismount");
        // Water replaces the block at the spawn point, and after 8 ticks the robot must report
        // being in water and resolve as invalid.
        h.setBlock(SPAWN, Blocks.WATER);
        h.runAfterDelay(8, () -> {
            h.assertTrue(robot.isInWater(), "Real robot did not enter a water block");
            h.assertTrue(!WorkerResolver.resolve(robot).isValid(), "Submerged real Oxhauler must not generate power");
            h.succeed();
        });
    }

    public static void invalidTrackStopsRealFuelBurn(GameTestHelper h) {
        AbstractHorseCrankBlockEntity crank = crank(h);
        Mob robot = oxhauler(h, 3, 800);
        attach(h, crank, robot);
        // The 40-tick wait lets the crank spin up; the cobblestone is then removed while the
        // bedrock stays.
        h.runAfterDelay(40, () -> {
            h.assertTrue(crank.engine().generatedSpeed() != 0.0f, "Real crank must start before track removal");
            for (BlockPos offset : HorseCrankEngine.generateOffsetsForRadius(3.0f)) h.setBlock(CRANK.offset(offset), Blocks.AIR);
            h.runAfterDelay(100, () -> {
                h.assertTrue(crank.engine().generatedSpeed() == 0.0f, "Invalid path must stop real Bionics crank output");
                // Fuel is sampled only after output has reached zero, so the next 35 ticks measure
                // burn while stopped.
                int stoppedFuel = get(robot, "getFuel");
                h.runAfterDelay(35, () -> { h.assertTrue(get(robot, "getFuel") == stoppedFuel, "Invalid-track shutdown must not consume Bionics fuel"); h.succeed(); });
            });
        });
    }

    public static void actualOrbitAndFuelDebit(GameTestHelper h) {
        AbstractHorseCrankBlockEntity crank = crank(h);
        Mob robot = oxhauler(h, 3, 2000);
        attach(h, crank, robot);
        // One-element arrays hold state that the anonymous sampler mutates across runs, since
        // captured locals must be effectively final.
        double[] lastAngle = { Double.NaN }; double[] signedAngle = { 0.0 }, totalAngle = { 0.0 }; int[] direction = { 0 }, samples = { 0 }, idleSamples = { 0 };
        int startFuel = get(robot, "getFuel"), maxSamples = 350;
        // Samples the real entity's angle around the crank every 5 ticks.
        Runnable sampler = new Runnable() { @Override public void run() {
            int sample = ++samples[0];
            // The angle is measured from the centre of the crank block, hence the 0.5 offsets.
            double angle = Math.atan2(robot.getZ() - crank.getBlockPos().getZ() - 0.5, robot.getX() - crank.getBlockPos().getX() - 0.5);
            if (!Double.isNaN(lastAngle[0])) {
                double delta = angle - lastAngle[0];
                while (delta > Math.PI) delta -= Math.PI * 2; while (delta < -Math.PI) delta += Math.PI * 2;
                // A step over 0.005 rad counts as movement and must match the first direction
                // seen. After the first 12 samples (60 ticks), more than 16 consecutive still
                // samples, or 80 ticks, fail the test.
                if (Math.abs(delta) > 0.005) { int currentDirection = delta > 0 ? 1 : -1; if (direction[0] == 0) direction[0] = currentDirection; h.assertTrue(currentDirection == direction[0], "Real Oxhauler reversed its orbit during power generation"); idleSamples[0] = 0; }
                else if (sample > 12) { idleSamples[0]++; h.assertTrue(idleSamples[0] <= 16, "Real Oxhauler stalled before completing two revolutions"); }
                signedAngle[0] += delta; totalAngle[0] += Math.abs(delta);
            }
            lastAngle[0] = angle;
            // A total of 4π is two full revolutions. The test fails if that is not reached within
            // 350 samples, which is 1750 ticks.
            if (totalAngle[0] >= Math.PI * 4) {
                int used = startFuel - get(robot, "getFuel");
                // Requiring the signed sum to be within 0.01 of 4π rules out back-and-forth motion
                // that only inflates the absolute total.
                h.assertTrue(direction[0] != 0 && Math.abs(signedAngle[0]) >= Math.PI * 4 - 0.01, "Oxhauler did not travel two revolutions consistently");
                h.assertTrue(used > 100, "Real crank did not debit finite fuel: " + used);
                h.assertTrue(robot.tickCount > 500, "Real Oxhauler did not receive server ticks");
                h.assertTrue(Math.abs(crank.engine().generatedSpeed()) > 0.01f, "Real Create crank must generate speed from Bionics worker");
                h.succeed();
            } else if (sample >= maxSamples) h.assertTrue(false, "Real Oxhauler did not complete two revolutions within " + (maxSamples * 5) + " ticks: " + totalAngle[0] + " rad");
            else h.runAfterDelay(5, this);
        } };
        // Only the first run is scheduled here; each later run reschedules itself until it
        // succeeds or gives up.
        h.runAfterDelay(5, sampler);
    }

    public static void stopResumeAndDetach(GameTestHelper h) {
        AbstractHorseCrankBlockEntity crank = crank(h);
        Mob robot = oxhauler(h, 3, 1000);
        attach(h, crank, robot);
        h.runAfterDelay(45, () -> {
            h.assertTrue(crank.engine().generatedSpeed() != 0.0f, "Attached real Oxhauler must generate speed");
            // HIGH_RUNS is expected to stop the crank within 8 ticks in this setup, and the fuel
            // level read there becomes the baseline for the idle check.
            crank.engine().setRedstoneMode(RedstoneMode.HIGH_RUNS);
            h.runAfterDelay(8, () -> {
                int before = get(robot, "getFuel");
                h.assertTrue(crank.engine().generatedSpeed() == 0.0f, "Redstone must stop real robot crank");
                h.runAfterDelay(35, () -> {
                    h.assertTrue(get(robot, "getFuel") == before, "Redstone-stopped crank consumed Bionics fuel");
                    // Returning to IGNORE must restart the crank, and after 35 ticks fuel must
                    // have dropped below the stopped baseline.
                    crank.engine().setRedstoneMode(RedstoneMode.IGNORE);
                    h.runAfterDelay(35, () -> {
                        h.assertTrue(crank.engine().generatedSpeed() != 0.0f, "Reenabled crank must resume generation");
                        h.assertTrue(get(robot, "getFuel") < before, "Resumed crank must debit Bionics fuel");
                        // Detaching must zero output at once and release ownership, and
                        // reattaching the same robot must restore power within 20 ticks.
                        crank.detachWorker(false);
                        h.assertTrue(crank.engine().generatedSpeed() == 0.0f, "Detached robot must stop power");
                        h.assertTrue(!crank.engine().isWorkerAttachmentValid(robot), "Detached robot must no longer own this crank");
                        attach(h, crank, robot);
                        h.runAfterDelay(20, () -> { h.assertTrue(crank.engine().generatedSpeed() != 0.0f, "Reattached real Oxhauler must generate power again"); h.succeed(); });
                    });
                });
            });
        });
    }
}
