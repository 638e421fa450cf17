package net.brilevo.createhorsepower.content.stats;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.brilevo.createhorsepower.compat.CreateBionicsCompat;
import net.brilevo.createhorsepower.compat.IcyBetterHorses;
import net.brilevo.createhorsepower.config.Config;

/** Decides whether a mob may work a crank now and what it yields. */
public final class WorkerResolver {
    /**
     * The outcome for one mob at one moment; an invalid worker yields nothing.
     *
     * @param effectiveStressCapacity total SU (Create's per-RPM capacity times the speed)
     */
    public record ResolvedWorker(boolean valid, WorkerStats baseStats, BuiltinProfiles.WorkerTier tier,
                                 float effectiveRpm, float effectiveStressCapacity) {
        public boolean isValid() {
            return valid;
        }
    }

    private WorkerResolver() {
    }

    public static ResolvedWorker resolve(Mob mob) {
        Optional<WorkerStats> profile = BuiltinProfiles.worker(mob.getType());
        BuiltinProfiles.WorkerTier tier = BuiltinProfiles.workerTier(mob.getType()).orElse(null);
        if (profile.isEmpty() || tier == null) return new ResolvedWorker(false, null, null, 0.0F, 0.0F);
        WorkerStats stats = profile.get();
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString();
        boolean tamed = mob instanceof AbstractHorse horse && horse.isTamed();
        boolean valid = mob.isAlive() && !mob.isBaby()
                && CreateBionicsCompat.meetsTamingPolicy(id, Config.REQUIRE_TAMED_HORSE.get(), tamed)
                && IcyBetterHorses.canWork(mob) && CreateBionicsCompat.canWork(mob);
        if (!valid) return new ResolvedWorker(false, stats, tier, 0.0F, 0.0F);
        // The effective (modified) speed counts, so bonuses of other mods apply exactly once; jump
        // strength never counts, and speed and health each drive only their own output.
        double speed = mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
        double rpm = stats.baseRpm() * (1.0 + (speed / stats.referenceSpeed() - 1.0) * stats.speedScaling());
        double su = stats.baseStressCapacity()
                * (1.0 + (mob.getMaxHealth() / stats.referenceHealth() - 1.0) * stats.healthScaling());
        return new ResolvedWorker(true, stats, tier, (float) Math.max(0.0, rpm), (float) Math.max(0.0, su));
    }
}
