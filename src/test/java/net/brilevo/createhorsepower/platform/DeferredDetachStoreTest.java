/*
 * Checks DeferredDetachStore.effectiveDropPolicy, which takes a stored entry (or null), a
 * position, a crank id and the requested drop flag, and returns the drop flag to use.
 */
package net.brilevo.createhorsepower.platform;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.brilevo.createhorsepower.platform.DeferredDetachStore.Entry;

class DeferredDetachStoreTest {
    private static final BlockPos POS = new BlockPos(1, 2, 3);
    /**
     * A new random id on each run. Only equality with this value matters, so any other random id
     * counts as a different crank.
     */
    private static final UUID CRANK = UUID.randomUUID();

    /** Only a settled no-drop of this very crank (same position and instance) overrides a drop request. */
    @Test
    void settledNoDropOfThisCrankWins() {
        // With no stored entry, the requested flag comes back unchanged, whether it is true or
        // false.
        assertTrue(DeferredDetachStore.effectiveDropPolicy(null, POS, CRANK, true));
        assertFalse(DeferredDetachStore.effectiveDropPolicy(null, POS, CRANK, false));
        // A stored no-drop entry for this exact position and crank turns a requested drop into
        // false.
        assertFalse(DeferredDetachStore.effectiveDropPolicy(new Entry(POS, CRANK, false), POS, CRANK, true));
        assertTrue(DeferredDetachStore.effectiveDropPolicy(new Entry(POS, CRANK, true), POS, CRANK, true));
        // A stored drop entry never turns a no-drop request into a drop; the request stands as
        // given.
        assertFalse(DeferredDetachStore.effectiveDropPolicy(new Entry(POS, CRANK, true), POS, CRANK, false));
        assertTrue(DeferredDetachStore.effectiveDropPolicy(new Entry(POS, UUID.randomUUID(), false), POS, CRANK, true),
                "a rebuilt crank at the same spot is not bound");
        // The same crank id one block higher is not bound either, so both the position and the id
        // must match.
        assertTrue(DeferredDetachStore.effectiveDropPolicy(new Entry(POS.above(), CRANK, false), POS, CRANK, true));
    }
}
