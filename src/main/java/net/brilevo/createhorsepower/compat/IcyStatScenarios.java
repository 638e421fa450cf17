/*
 * GameTest scenarios check that worker output resolved from a live horse of the Icy breeds follows
 * that horse's own attributes and bond. Each scenario first calls present, which ends the test as
 * passed when the breeds are not registered. The helpers build tamed adult horses, apply a fixed
 * reference attribute set, set bond through reflection and resolve output through WorkerResolver.
 * The scenarios then compare effectiveRpm and effectiveStressCapacity against a baseline within
 * the near tolerance. The last scenario attaches a horse to a placed crank and checks the engine's
 * live output across chained delayed callbacks.
 */
package net.brilevo.createhorsepower.compat;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.level.block.Blocks;
import net.brilevo.createhorsepower.blocks.crank.AbstractHorseCrankBlockEntity;
import net.brilevo.createhorsepower.blocks.crank.HorseCrankEngine;
import net.brilevo.createhorsepower.content.stats.WorkerResolver;
import net.brilevo.createhorsepower.content.stats.WorkerResolver.ResolvedWorker;
import net.brilevo.createhorsepower.platform.CHPApi;
import net.brilevo.createhorsepower.registry.BlockRegister;

/** Short real-Icy regression pass for stat application and live recalculation. */
public final class IcyStatScenarios {
    /**
     * Absolute tolerance for near. Expected values come from double multiplication, so exact
     * equality could fail on rounding.
     */
    private static final double EPSILON = 0.0001;

    private IcyStatScenarios() {
    }

    /**
     * Returns true only when the breeds are registered. When they are not, the assertion still
     * checks that this absence was expected, and the test is then marked passed, so callers must
     * return at once on false. Boolean.getBoolean reads a JVM system property, so an unset
     * property counts as false.
     */
    private static boolean present(GameTestHelper helper) {
        // Whether the real Icy runtime is present must match what the run requested.
        boolean present = BuiltInRegistries.ENTITY_TYPE.containsKey(
            CHPApi.id("icys-better-horses", "arabian_horse"));
        helper.assertTrue(present == Boolean.getBoolean("createhorsepower.icyExpected"),
            "Stat acceptance must use the requested real Icy runtime");
        if (!present) helper.succeed();
        return present;
    }

    private static Horse horse(GameTestHelper helper, String breed) {
        // An unregistered id resolves to the registry's default entity type, so comparing against
        // PIG detects a missing breed.
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(
            CHPApi.id("icys-better-horses", breed));
        helper.assertTrue(type != EntityType.PIG, "Released breed must be registered: " + breed);

        Horse horse = (Horse) type.create(helper.getLevel());
        helper.assertTrue(horse != null, "Released breed factory must create a horse");
        // Age 0 makes the horse an adult, and taming is set as well; output later asserts that the
        // result is a valid worker.
        horse.setAge(0);
        horse.setTamed(true);
        return horse;
    }

    /**
     * Calls bh_setBond through reflection, so there is no compile-time dependency on Icy classes.
     * The horse itself is the invocation target, so at runtime the entity must implement that
     * interface or the invoke fails.
     */
    private static void bond(Horse horse, int value) throws ReflectiveOperationException {
        Class<?> data = Class.forName("icy.betterhorses.net.IHorseData");
        data.getMethod("bh_setBond", int.class).invoke(horse, value);
    }

    private static void referenceAttributes(Horse horse) {
        // Fixed reference values shared by the bond and crank scenarios. Expected results are
        // multiples of these; for example, the bonded speed at bond 20 is 0.225 × 1.15.
        horse.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.225);
        horse.getAttribute(Attributes.MAX_HEALTH).setBaseValue(22.0);
        horse.getAttribute(Attributes.JUMP_STRENGTH).setBaseValue(0.6);
        // Raising max health does not raise current health, so current health is set to the new
        // maximum.
        horse.setHealth(horse.getMaxHealth());
    }

    /**
     * Fails on NaN or infinite values as well as on any difference above EPSILON, and appends both
     * numbers to the message.
     */
    private static void near(GameTestHelper helper, double actual, double expected, String message) {
        helper.assertTrue(Double.isFinite(actual) && Math.abs(actual - expected) <= EPSILON, message
            + " (expected=" + expected + ", actual=" + actual + ")");
    }

    private static ResolvedWorker output(GameTestHelper helper, Horse horse) {
        // Callers call this again after every attribute or bond change, so each comparison
        // reflects the horse's state at that moment.
        ResolvedWorker output = WorkerResolver.resolve(horse);
        helper.assertTrue(output.isValid(), "Adult released breed must remain a valid worker");
        return output;
    }

    /** Real bond thresholds multiply Icy's raw speed, then CHP applies the default 0.75 speed scaling. */
    public static void bondThresholdsScaleRpmExactlyOnce(GameTestHelper helper)
            throws ReflectiveOperationException {
        if (!present(helper)) return;

        // The arrays are parallel by index. Each band edge is tested from both sides (19/20,
        // 39/40, and so on). 20 and 100 are repeated to catch stacking when the same bond is set
        // twice, and the final 0 checks that removing bond returns to baseline.
        int[] bonds = {0, 19, 20, 20, 39, 40, 59, 60, 79, 80, 99, 100, 100, 0};
        double[] speedFactors = {1.00, 1.00, 1.15, 1.15, 1.15, 1.30, 1.30,
            1.45, 1.45, 1.60, 1.60, 1.75, 1.75, 1.00};
        // Each RPM factor equals 1 + (speedFactor − 1) × 0.75, where 0.75 is the speed scaling
        // asserted below. For bond 20 this gives 1 + 0.15 × 0.75 = 1.1125, and for bond 100 it
        // gives 1 + 0.75 × 0.75 = 1.5625.
        double[] rpmFactors = {1.00, 1.00, 1.1125, 1.1125, 1.1125, 1.225, 1.225,
            1.3375, 1.3375, 1.45, 1.45, 1.5625, 1.5625, 1.00};

        for (String breed : IcyBetterHorses.BREEDS) {
            Horse horse = horse(helper, breed);
            // Fixed attributes and bond 0 mean each breed's baseline is taken from identical raw
            // attributes, so one factor table serves every breed.
            referenceAttributes(horse);
            bond(horse, 0);
            ResolvedWorker baseline = output(helper, horse);
            near(helper, baseline.baseStats().speedScaling(), 0.75,
                "Fixture must use the default horse speed scaling");
            near(helper, baseline.baseStats().healthScaling(), 0.25,
                "Fixture must use the default horse health scaling");

            for (int i = 0; i < bonds.length; i++) {
                bond(horse, bonds[i]);
                String context = breed + " bond=" + bonds[i];

                // Verify the actual upstream mutation first; otherwise the test could be defeated by Icy's own no-op.
                near(helper, horse.getAttributeValue(Attributes.MOVEMENT_SPEED), 0.225 * speedFactors[i],
                    "Actual Icy bond must apply its own speed threshold: " + context);
                // Jump is scaled by the same factor as speed, while the stress check below expects
                // capacity to stay at baseline.
                near(helper, horse.getAttributeValue(Attributes.JUMP_STRENGTH), 0.6 * speedFactors[i],
                    "Actual Icy bond must retain its jump bonus: " + context);

                ResolvedWorker bonded = output(helper, horse);
                near(helper, bonded.effectiveRpm(), baseline.effectiveRpm() * rpmFactors[i],
                    "CHP must count the effective speed bonus exactly once: " + context);
                near(helper, bonded.effectiveStressCapacity(), baseline.effectiveStressCapacity(),
                    "Bond/jump changes must not change stress capacity: " + context);
            }
        }
        helper.succeed();
    }

    /**
     * A real same-breed parent pair covers inheritance and save/load.
     * Parent stats are separated first, but Icy may vary each inherited value, so the ordering comparison is real.
     */
    public static void inheritedStatsSurviveReloadAndDriveOutput(GameTestHelper helper)
            throws ReflectiveOperationException {
        if (!present(helper)) return;

        // Both parents get identical low attributes first, so the first offspring comes from a low
        // range.
        Horse first = horse(helper, "mustang_horse");
        Horse second = horse(helper, "mustang_horse");
        first.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.19);
        second.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.19);
        first.getAttribute(Attributes.MAX_HEALTH).setBaseValue(16.0);
        second.getAttribute(Attributes.MAX_HEALTH).setBaseValue(16.0);
        Horse weaker = (Horse) first.getBreedOffspring(helper.getLevel(), second);

        // The parents are changed only after the first offspring is created, so weaker keeps what
        // it inherited from the 0.19/16 pair while stronger comes from the 0.31/28 pair.
        first.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.31);
        second.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.31);
        first.getAttribute(Attributes.MAX_HEALTH).setBaseValue(28.0);
        second.getAttribute(Attributes.MAX_HEALTH).setBaseValue(28.0);
        Horse stronger = (Horse) first.getBreedOffspring(helper.getLevel(), second);
        helper.assertTrue(weaker != null && stronger != null && stronger.getType() == first.getType(),
            "Real Icy same-breed inheritance must return breed offspring");
        // Age 0, taming and bond 0 put both offspring in the state the horse helper produces, so
        // only their inherited attributes differ.
        weaker.setAge(0);
        stronger.setAge(0);
        weaker.setTamed(true);
        stronger.setTamed(true);
        bond(weaker, 0);
        bond(stronger, 0);

        // Base values are read so that bond and other modifiers stay out of the comparison. Both
        // values are kept so stronger can be restored later.
        double inheritedSpeed = stronger.getAttributeBaseValue(Attributes.MOVEMENT_SPEED);
        double inheritedHealth = stronger.getAttributeBaseValue(Attributes.MAX_HEALTH);
        helper.assertTrue(inheritedSpeed > weaker.getAttributeBaseValue(Attributes.MOVEMENT_SPEED)
                && inheritedHealth > weaker.getAttributeBaseValue(Attributes.MAX_HEALTH),
            "Separated parent ranges must yield distinct inherited attributes despite Icy's random variation");

        ResolvedWorker weak = output(helper, weaker);
        ResolvedWorker strong = output(helper, stronger);
        helper.assertTrue(strong.effectiveRpm() > weak.effectiveRpm()
                && strong.effectiveStressCapacity() > weak.effectiveStressCapacity(),
            "CHP must honor individual inherited stats instead of flattening every horse to its breed profile");

        // Copying only weaker's max health isolates health: RPM must stay at strong's value, and
        // capacity must drop to weak's.
        stronger.getAttribute(Attributes.MAX_HEALTH).setBaseValue(weaker.getAttributeBaseValue(Attributes.MAX_HEALTH));
        ResolvedWorker healthOnly = output(helper, stronger);
        near(helper, healthOnly.effectiveRpm(), strong.effectiveRpm(), "Health changes must not affect RPM");
        near(helper, healthOnly.effectiveStressCapacity(), weak.effectiveStressCapacity(),
            "Only max health must drive stress scaling");

        // Health is restored before speed is copied, so the next pair of checks varies speed
        // alone.
        stronger.getAttribute(Attributes.MAX_HEALTH).setBaseValue(inheritedHealth);
        stronger.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(weaker.getAttributeBaseValue(Attributes.MOVEMENT_SPEED));
        ResolvedWorker speedOnly = output(helper, stronger);
        near(helper, speedOnly.effectiveRpm(), weak.effectiveRpm(), "Only speed must drive RPM scaling");
        near(helper, speedOnly.effectiveStressCapacity(), strong.effectiveStressCapacity(),
            "Speed changes must not affect stress capacity");

        // Speed is restored as well, so the jump check starts from stronger's own inherited stats.
        stronger.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(inheritedSpeed);
        stronger.getAttribute(Attributes.JUMP_STRENGTH).setBaseValue(1.0);
        near(helper, output(helper, stronger).effectiveRpm(), strong.effectiveRpm(),
            "Jump alone must not increase crank RPM");
        near(helper, output(helper, stronger).effectiveStressCapacity(), strong.effectiveStressCapacity(),
            "Jump alone must not increase stress capacity");

        // Bond 100 is set before saving, so the save must carry both the inherited base values and
        // the bond. Loading must restore the bonded speed once, not stack it.
        bond(stronger, 100);
        ResolvedWorker beforeSave = output(helper, stronger);
        double bondedSpeed = stronger.getAttributeValue(Attributes.MOVEMENT_SPEED);

        // saveWithoutId writes the entity data without the type id. The restored entity is
        // therefore created from stronger's type, since load alone does not choose the type.
        CompoundTag saved = stronger.saveWithoutId(new CompoundTag());
        Horse restored = (Horse) stronger.getType().create(helper.getLevel());
        helper.assertTrue(restored != null, "Reload must use the actual released breed factory");
        // The same tag is loaded twice into one entity, so a bond bonus added on every load would
        // show up as a higher effective speed on the second pass.
        for (int reload = 0; reload < 2; reload++) {
            restored.load(saved);
            near(helper, restored.getAttributeBaseValue(Attributes.MOVEMENT_SPEED), inheritedSpeed,
                "Inherited base speed must survive reload");
            near(helper, restored.getAttributeBaseValue(Attributes.MAX_HEALTH), inheritedHealth,
                "Inherited max health must survive reload");
            near(helper, restored.getAttributeValue(Attributes.MOVEMENT_SPEED), bondedSpeed,
                "Reload must restore bond once without stacking it");

            ResolvedWorker afterSave = output(helper, restored);
            near(helper, afterSave.effectiveRpm(), beforeSave.effectiveRpm(),
                "Inherited and bonded RPM must survive reload");
            near(helper, afterSave.effectiveStressCapacity(), beforeSave.effectiveStressCapacity(),
                "Inherited capacity must survive reload");
        }
        helper.succeed();
    }

    /**
     * Drives a real attachment through live bond and health changes. The crank must refresh its output
     * without detaching the worker or stopping its ticking and orbit motion.
     */
    public static void workingCrankRefreshesBondAndHealth(GameTestHelper helper)
            throws ReflectiveOperationException {
        if (!present(helper)) return;

        // The crank sits at (4, 2, 4). Every offset generated for radius 2.5 around it is set to
        // dirt path before the crank block is placed.
        BlockPos pos = new BlockPos(4, 2, 4);
        for (BlockPos offset : HorseCrankEngine.generateOffsetsForRadius(2.5f)) {
            helper.setBlock(pos.offset(offset), Blocks.DIRT_PATH);
        }
        helper.setBlock(pos, BlockRegister.HORSE_CRANK.get());
        // The block entity is read at the absolute position, because setBlock takes positions
        // relative to the test structure.
        AbstractHorseCrankBlockEntity crank = (AbstractHorseCrankBlockEntity) helper.getLevel()
            .getBlockEntity(helper.absolutePos(pos));

        Horse horse = horse(helper, "arabian_horse");
        referenceAttributes(horse);
        bond(horse, 0);
        // The horse starts two blocks along x from the crank, inside the 2.5 radius.
        horse.moveTo(helper.absolutePos(new BlockPos(6, 2, 4)), 0f, 0f);
        helper.assertTrue(helper.getLevel().addFreshEntity(horse), "Stat-refresh worker must be indexed in the real world");
        // The knot is created or reused at the crank's own block position. attachWorker then
        // receives the output resolved at bond 0.
        horse.setLeashedTo(LeashFenceKnotEntity.getOrCreateKnot(helper.getLevel(), crank.getBlockPos()), false);
        crank.engine().attachWorker(horse, output(helper, horse));

        helper.runAfterDelay(8, () -> {
            float rpm = crank.engine().generatedSpeed();
            // Capacity is kept as addedStressCapacity × |rpm|, the total stress units, because the
            // per-RPM figure shifts whenever RPM changes.
            double capacity = crank.engine().addedStressCapacity() * Math.abs(rpm);
            helper.assertTrue(crank.engine().isWorking() && rpm != 0f && capacity > 0,
                "Crank must have live baseline output");
            // The tick count and position are recorded so later checks can show that the horse
            // kept ticking and moving along its orbit.
            int ticks = horse.tickCount;
            double x = horse.getX();
            double z = horse.getZ();

            // Bond 100 carries the 1.5625 RPM factor from the threshold table. Each check runs 70
            // ticks after its change so the engine can pick it up.
            changeBond(horse, 100);
            helper.runAfterDelay(70, () -> {
                near(helper, crank.engine().generatedSpeed(), rpm * 1.5625,
                    "Attached crank must refresh Icy bond RPM exactly once");
                near(helper, crank.engine().addedStressCapacity() * Math.abs(crank.engine().generatedSpeed()),
                    capacity, "Bond must preserve total SU even though Create's per-RPM capacity changes");
                helper.assertTrue(horse.tickCount > ticks
                        && Math.hypot(horse.getX() - x, horse.getZ() - z) > 0.01
                        && horse.getUUID().equals(crank.engine().getWorkerUuid()),
                    "Bond refresh must preserve actual ticking, orbit movement and worker identity");

                // Doubling max health from 22 to 44 with health scaling 0.25 gives 1 + (2 − 1) ×
                // 0.25 = 1.25 times the baseline total capacity, while RPM stays at the bonded
                // value.
                horse.getAttribute(Attributes.MAX_HEALTH).setBaseValue(44.0);
                helper.runAfterDelay(70, () -> {
                    near(helper, crank.engine().generatedSpeed(), rpm * 1.5625,
                        "Health refresh must leave bonded RPM unchanged");
                    near(helper, crank.engine().addedStressCapacity() * Math.abs(crank.engine().generatedSpeed()),
                        capacity * 1.25, "Attached crank must refresh individual max-health capacity");

                    // Health and bond both return to their starting values, so the final checks
                    // compare against the original rpm and capacity.
                    horse.getAttribute(Attributes.MAX_HEALTH).setBaseValue(22.0);
                    changeBond(horse, 0);
                    helper.runAfterDelay(70, () -> {
                        near(helper, crank.engine().generatedSpeed(), rpm,
                            "Removing bond must restore baseline live RPM");
                        near(helper, crank.engine().addedStressCapacity() * Math.abs(crank.engine().generatedSpeed()),
                            capacity, "Restoring health must restore baseline live capacity");
                        helper.assertTrue(crank.engine().isWorking()
                                && horse.getUUID().equals(crank.engine().getWorkerUuid()),
                            "Stat refresh must not detach the worker");
                        // The worker is detached from the engine before the test is marked passed.
                        crank.detachWorker(true);
                        helper.succeed();
                    });
                });
            });
        });
    }

    /**
     * runAfterDelay takes a Runnable, which cannot throw checked exceptions, so reflection
     * failures are rethrown unchecked inside the delayed callbacks.
     */
    private static void changeBond(Horse horse, int value) {
        try {
            bond(horse, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Released Icy bond API must remain available during live work", e);
        }
    }
}
