/*
 * Tests WorkerResolver.resolve on horses built in an overworld, changing one attribute per horse.
 * Speed must scale only the effective RPM, health only the stress capacity, and jump strength
 * nothing. Babies never resolve as valid. Untamed horses are refused only while the shared
 * REQUIRE_TAMED_HORSE config is on, and the test turns it back off afterwards.
 */
package net.brilevo.createhorsepower.content.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.Horse;
import net.brilevo.createhorsepower.config.Config;
import net.brilevo.createhorsepower.content.stats.WorkerResolver.ResolvedWorker;

/** Output scaling on a real stand-in horse (figures of IcyStatScenarios): speed drives RPM only, health SU only. */
class WorkerResolverTest {
    private final MinecraftServer server = new MinecraftServer(null);

    /**
     * Tamed so the baseline stays valid whatever the taming config is; tests that need a wild
     * horse clear the flag themselves.
     */
    private Horse horse() {
        Horse horse = EntityType.HORSE.create(server.overworld());
        horse.setTamed(true);
        return horse;
    }

    @Test
    void speedScalesRpmAndHealthScalesStress() {
        // An unmodified horse must resolve exactly to the builtin HORSE profile's base RPM and
        // stress capacity, so each later case compares against this result.
        ResolvedWorker base = WorkerResolver.resolve(horse());
        assertTrue(base.isValid());
        assertEquals(BuiltinProfiles.HORSE.baseRpm(), base.effectiveRpm(), 1e-4);
        assertEquals(BuiltinProfiles.HORSE.baseStressCapacity(), base.effectiveStressCapacity(), 1e-2);

        Horse fast = horse();
        fast.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.45);
        // A base movement speed of 0.45 must give 1.75 times the base RPM while leaving stress
        // capacity unchanged.
        assertEquals(base.effectiveRpm() * 1.75F, WorkerResolver.resolve(fast).effectiveRpm(), 1e-4);
        assertEquals(base.effectiveStressCapacity(), WorkerResolver.resolve(fast).effectiveStressCapacity(), 1e-2);

        Horse strong = horse();
        strong.getAttribute(Attributes.MAX_HEALTH).setBaseValue(44.0);
        // A max health of 44 must give 1.25 times the base stress capacity, with RPM unchanged.
        assertEquals(base.effectiveStressCapacity() * 1.25F, WorkerResolver.resolve(strong).effectiveStressCapacity(), 1e-2);
        assertEquals(base.effectiveRpm(), WorkerResolver.resolve(strong).effectiveRpm(), 1e-4);

        Horse jumper = horse();
        jumper.getAttribute(Attributes.JUMP_STRENGTH).setBaseValue(1.0);
        // Compares the whole resolved worker, so a jump strength of 1.0 may change no field at
        // all.
        assertEquals(base, WorkerResolver.resolve(jumper));
    }

    @Test
    void babiesAndUntamedHorsesUnderTheTamingRuleCannotWork() {
        Horse baby = horse();
        // A negative age makes the horse a baby in vanilla, and that alone must make it invalid.
        baby.setAge(-24000);
        assertFalse(WorkerResolver.resolve(baby).isValid());

        Horse wild = horse();
        wild.setTamed(false);
        assertTrue(WorkerResolver.resolve(wild).isValid(), "taming is not required by default");
        // The config value is shared global state, so the finally block restores the default even
        // if an assertion fails. Otherwise later tests would run with taming required.
        Config.REQUIRE_TAMED_HORSE.set(true);
        try {
            ResolvedWorker refused = WorkerResolver.resolve(wild);
            assertFalse(refused.isValid());
            // A refused worker must also carry zero RPM, not just be marked invalid.
            assertEquals(0.0F, refused.effectiveRpm());
        } finally {
            Config.REQUIRE_TAMED_HORSE.set(false);
        }
    }
}
