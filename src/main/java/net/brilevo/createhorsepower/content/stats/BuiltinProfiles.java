package net.brilevo.createhorsepower.content.stats;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.brilevo.createhorsepower.compat.CreateBionicsCompat;
import net.brilevo.createhorsepower.compat.IcyBetterHorses;

/** The workers the crank knows, keyed by entity type id. */
public final class BuiltinProfiles {
    /** Horses: speed and health of the individual count, damped so a fast horse is not twice as good. */
    public static final WorkerStats HORSE = new WorkerStats(16.0F, 4096.0F, 0.225, 22.0, 0.75, 0.25);
    /** The robot is built, not bred: every oxhauler yields the same. */
    public static final WorkerStats OXHAULER = new WorkerStats(24.0F, 8192.0F, 1.0, 1.0, 0.0, 0.0);

    /** Size classes of workers; the orbit radius is the distance from the crank centre they walk at. */
    public enum WorkerTier {
        LARGE(2.5F),
        EXTRA_LARGE(3.0F);

        private final float radius;

        WorkerTier(float radius) {
            this.radius = radius;
        }

        public float radius() {
            return radius;
        }
    }

    private BuiltinProfiles() {
    }

    private static boolean isHorse(String id) {
        // The other mod's breeds replace vanilla horses, so they work like them.
        return "minecraft:horse".equals(id) || IcyBetterHorses.isBreed(id);
    }

    private static String id(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();
    }

    public static Optional<WorkerStats> worker(EntityType<?> type) {
        String id = id(type);
        if (isHorse(id)) return Optional.of(HORSE);
        return CreateBionicsCompat.isOxhauler(id) ? Optional.of(OXHAULER) : Optional.empty();
    }

    public static Optional<WorkerTier> workerTier(EntityType<?> type) {
        String id = id(type);
        if (isHorse(id)) return Optional.of(WorkerTier.LARGE);
        return CreateBionicsCompat.isOxhauler(id) ? Optional.of(WorkerTier.EXTRA_LARGE) : Optional.empty();
    }
}
