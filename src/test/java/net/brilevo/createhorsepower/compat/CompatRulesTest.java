/*
 * Unit tests that call the static rule helpers of CreateBionicsCompat and IcyBetterHorses
 * directly, with no world or entities. Each assertion pins one branch, so a changed rule shows up
 * as one failing line. OX and HORSE serve as the two entity ids: one exempt from the robot rules,
 * one ordinary.
 */
package net.brilevo.createhorsepower.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The pure admission, fuel and lead rules the robot and horse integrations rest on, one case per branch. */
class CompatRulesTest {
    /**
     * Used as the one id the robot-specific branches accept, so every OX assertion is paired with
     * a HORSE case that differs only in the id.
     */
    private static final String OX = CreateBionicsCompat.OXHAULER_ID;
    private static final String HORSE = "minecraft:horse";

    @Test
    void tamingPolicyExemptsOnlyTheOxhauler() {
        // No taming requirement (second flag false) admits even an untamed horse.
        assertTrue(CreateBionicsCompat.meetsTamingPolicy(HORSE, false, false));
        // With the requirement on, the third flag decides: false refuses a horse and true admits
        // it.
        assertFalse(CreateBionicsCompat.meetsTamingPolicy(HORSE, true, false));
        assertTrue(CreateBionicsCompat.meetsTamingPolicy(HORSE, true, true));
        // The oxhauler passes while untamed under the requirement, which is the exemption the test
        // name refers to.
        assertTrue(CreateBionicsCompat.meetsTamingPolicy(OX, true, false));
    }

    @Test
    void operationalNeedsAssemblyFuelAndNoRiderOrWater() {
        // Assembly 3 with positive fuel and both blocking flags off is the passing baseline;
        // assembly 2 shows that 3 is needed.
        assertTrue(CreateBionicsCompat.operational(3, 1, false, false, false));
        assertFalse(CreateBionicsCompat.operational(2, 1, false, false, false));
        // Zero fuel stops the worker even when the last flag allows infinite fuel, so only -1
        // takes the infinite branch.
        assertFalse(CreateBionicsCompat.operational(3, 0, false, false, true));
        assertTrue(CreateBionicsCompat.operational(3, -1, false, false, true), "-1 is infinite where supported");
        assertFalse(CreateBionicsCompat.operational(3, -1, false, false, false), "-1 is empty where not");
        // Either the rider flag or the water flag alone is enough to refuse.
        assertFalse(CreateBionicsCompat.operational(3, 1, true, false, false));
        assertFalse(CreateBionicsCompat.operational(3, 1, false, true, false));
    }

    @Test
    void aWorkTickSpendsOneFuelUnlessCakeOrNothingToSpend() {
        // One tick takes 10 to 9; the cake flag keeps 10, and -1 stays -1 instead of going to -2.
        assertEquals(9, CreateBionicsCompat.fuelAfterWorkTick(10, false));
        assertEquals(10, CreateBionicsCompat.fuelAfterWorkTick(10, true));
        assertEquals(-1, CreateBionicsCompat.fuelAfterWorkTick(-1, false));
    }

    @Test
    void onlyALeadOnAnOxhaulerPartIsRedirected() {
        // All three inputs must line up: the oxhauler id and both flags true. Dropping any one of
        // them refuses the redirect.
        assertTrue(CreateBionicsCompat.shouldRedirectPartLead(OX, true, true));
        assertFalse(CreateBionicsCompat.shouldRedirectPartLead(OX, false, true));
        assertFalse(CreateBionicsCompat.shouldRedirectPartLead(OX, true, false));
        assertFalse(CreateBionicsCompat.shouldRedirectPartLead(HORSE, true, true));
    }

    @Test
    void breedsAreListedNamesInTheHorseModNamespace() {
        // A breed must carry the horse mod's namespace and also be a listed name; null, the
        // vanilla namespace and the unlisted plain "horse" are all rejected.
        assertTrue(IcyBetterHorses.isBreed("icys-better-horses:shire_horse"));
        assertFalse(IcyBetterHorses.isBreed(null));
        assertFalse(IcyBetterHorses.isBreed("minecraft:shire_horse"));
        assertFalse(IcyBetterHorses.isBreed("icys-better-horses:horse"));
    }
}
