package net.brilevo.createhorsepower.content.stats;

/**
 * What a kind of worker yields and how its individual attributes change that.
 *
 * @param baseRpm speed at the reference movement speed
 * @param baseStressCapacity total SU at the reference max health
 * @param referenceSpeed movement speed that yields exactly {@code baseRpm}
 * @param referenceHealth max health that yields exactly {@code baseStressCapacity}
 * @param speedScaling share of a relative speed difference passed on to the RPM (0 = none)
 * @param healthScaling share of a relative health difference passed on to the SU (0 = none)
 */
public record WorkerStats(float baseRpm, float baseStressCapacity, double referenceSpeed,
                          double referenceHealth, double speedScaling, double healthScaling) {
}
