package net.brilevo.createhorsepower.content.machine;

import net.brilevo.createhorsepower.content.path.PathEvaluationMode;

/**
 * Constants a kind of animal-powered machine shares.
 *
 * @param pathEvaluation how the walkway blocks decide whether the path is usable
 * @param walkSpeed orbit walking speed in blocks per tick
 * @param statsRefreshTicks how often a working animal's stats are read again
 * @param pathScanTicks how often the walkway is scanned again
 */
public record AnimalPowerMachinePolicy(PathEvaluationMode pathEvaluation, double walkSpeed,
                                       int statsRefreshTicks, int pathScanTicks) {
    /**
     * One lap of radius 3 takes about 377 ticks at 0.05 blocks per tick, a steady mill pace;
     * refreshing the stats every 20 ticks lets live changes (bond, health) show within a second.
     */
    private static final AnimalPowerMachinePolicy HORSE_CRANK =
            new AnimalPowerMachinePolicy(PathEvaluationMode.WORST_BLOCK, 0.05, 20, 10);

    public static AnimalPowerMachinePolicy horseCrank() {
        return HORSE_CRANK;
    }

    /** Whether a walkway with {@code invalid} unwalkable blocks out of {@code total} passes. */
    public boolean pathPasses(int invalid, int total) {
        return switch (pathEvaluation) {
            // Half or more walkable blocks carry the average.
            case WEIGHTED_AVERAGE -> invalid * 2 <= total;
            // The single worst block decides: one gap stops the machine.
            case WORST_BLOCK, LEGACY -> invalid == 0;
        };
    }
}
