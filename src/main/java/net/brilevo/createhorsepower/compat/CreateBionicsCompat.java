package net.brilevo.createhorsepower.compat;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Mob;

/**
 * Optional integration with Create Bionics' Oxhauler. Bionics access is resolved lazily
 * through reflection on its public entity methods.
 */
public final class CreateBionicsCompat {
    public static final String OXHAULER_ID = "createbionics:oxhauler";

    private CreateBionicsCompat() {}

    /**
     * @param entityId modid:entity_type identifier.
     * @return whether this is the optional robot supported by this integration.
     */
    public static boolean isOxhauler(String entityId) {
        return OXHAULER_ID.equals(entityId);
    }

    /** Animal taming does not apply to the built robot. */
    public static boolean bypassesAnimalTaming(String entityId) {
        return isOxhauler(entityId);
    }

    /**
     * Pure attach/eligibility admission rule.
     * @param entityId registry id of the candidate.
     * @param tamingRequired current config value.
     * @param isTamed candidate's current tamed state.
     */
    public static boolean meetsTamingPolicy(String entityId, boolean tamingRequired, boolean isTamed) {
        // Example: with taming required, an untamed non-Oxhauler is refused but an untamed
        // Oxhauler is admitted.
        return !tamingRequired || bypassesAnimalTaming(entityId) || isTamed;
    }

    /** Pure lead-delegation decision; only a held lead on a Bionics parent is redirected. */
    public static boolean shouldRedirectPartLead(String parentEntityId, boolean isPart, boolean holdsLead) {
        return isPart && holdsLead && isOxhauler(parentEntityId);
    }

    private static boolean isOxhauler(Mob mob) {
        return isOxhauler(BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString());
    }

    private record Api(
            Method fuel,
            Method setFuel,
            Method assembly,
            Method creativeCake,
            boolean neoForgeInfiniteFuel
    ) {
        boolean available() {
            // Needs the fuel/assembly accessors plus either the blaze-cake getter
            // or support for the -1 infinite-fuel sentinel.
            return fuel != null && setFuel != null && assembly != null
                    && (creativeCake != null || neoForgeInfiniteFuel);
        }
    }

    /**
     * Resolved methods are cached per entity class. Any lookup failure yields an all-null Api, so
     * available() is false and every fuel call refuses.
     */
    private static final ClassValue<Api> API = new ClassValue<>() {
        @Override
        protected Api computeValue(Class<?> type) {
            try {
                Method fuel = type.getMethod("getFuel");
                Method setFuel = type.getMethod("setFuel", int.class);
                Method assembly = type.getMethod("getAssembly");
                Method creativeCake;
                // hasBlazeCake is optional. When it exists, the isFueled probe is skipped and the
                // -1 sentinel stays unsupported.
                try {
                    creativeCake = type.getMethod("hasBlazeCake");
                } catch (NoSuchMethodException ignored) {
                    creativeCake = null;
                }
                boolean neoForgeInfiniteFuel = false;
                if (creativeCake == null) {
                    try {
                        // A boolean isFueled() enables the -1 infinite-fuel sentinel.
                        neoForgeInfiniteFuel = type.getMethod("isFueled").getReturnType() == boolean.class;
                    } catch (NoSuchMethodException ignored) {
                    }
                }
                return new Api(fuel, setFuel, assembly, creativeCake, neoForgeInfiniteFuel);
            } catch (ReflectiveOperationException | SecurityException | LinkageError ignored) {
                return new Api(null, null, null, null, false);
            }
        }
    };
    /**
     * Entries belong to entities whose fuel write failed. Weak keys let an entry disappear once
     * its entity is garbage collected.
     */
    private static final Map<Object, Boolean> FAILED_FUEL_WRITES = Collections.synchronizedMap(new WeakHashMap<>());

    /** Pure fuel/state predicate. */
    static boolean operational(
            int assembly, int fuel, boolean riding, boolean inWater, boolean neoForgeInfiniteFuel) {
        // Needs full assembly, fuel (or the -1 sentinel where supported), and no riding or water.
        return assembly >= 3 && (fuel > 0 || (neoForgeInfiniteFuel && fuel == -1))
                && !riding && !inWater;
    }

    /** Cake skips consumption without redefining negative values as infinite fuel. */
    static int fuelAfterWorkTick(int fuel, boolean creativeCake) {
        // Example: 10 becomes 9. With cake, 10 stays 10. Values -1 and 0 are returned unchanged.
        return fuel > 0 && !creativeCake ? fuel - 1 : fuel;
    }

    /**
     * Shared attachment/eligibility reader. It never writes fuel.
     */
    static boolean canUseFuel(Object entity, boolean riding, boolean inWater) {
        // An entity whose fuel write failed is never treated as usable again.
        if (FAILED_FUEL_WRITES.containsKey(entity)) return false;
        Api api = API.get(entity.getClass());
        if (!api.available()) return false;
        try {
            int assembly = ((Number) api.assembly().invoke(entity)).intValue();
            int fuel = ((Number) api.fuel().invoke(entity)).intValue();
            return operational(assembly, fuel, riding, inWater, api.neoForgeInfiniteFuel());
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return false;
        }
    }

    /**
     * Re-reads the entity's assembly and fuel on every call.
     */
    public static boolean canWork(Mob mob) {
        // Non-Oxhauler mobs always pass. Carrying a passenger and being a passenger both count as
        // riding.
        return !isOxhauler(mob) || canUseFuel(mob, mob.isVehicle() || mob.isPassenger(), mob.isInWater());
    }

    static boolean consumeFuel(Object entity) {
        if (FAILED_FUEL_WRITES.containsKey(entity)) return false;
        Api api = API.get(entity.getClass());
        if (!api.available()) return false;
        try {
            int fuel = ((Number) api.fuel().invoke(entity)).intValue();
            // Empty fuel fails unless it is the supported -1 sentinel, which is never decremented.
            if (fuel <= 0 && (!api.neoForgeInfiniteFuel() || fuel != -1)) return false;
            boolean creativeCake = api.creativeCake() != null
                    && Boolean.TRUE.equals(api.creativeCake().invoke(entity));
            int next = fuelAfterWorkTick(fuel, creativeCake);
            // Unchanged fuel (cake, or the -1 sentinel) succeeds without calling the setter.
            if (next == fuel) return true;
            api.setFuel().invoke(entity, next);
            // Re-read to confirm the setter took effect.
            if (((Number) api.fuel().invoke(entity)).intValue() == next) return true;
            // From here on, this entity is refused by both canUseFuel and consumeFuel.
            FAILED_FUEL_WRITES.put(entity, true);
            return false;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            // A reflective failure also blacklists the entity.
            FAILED_FUEL_WRITES.put(entity, true);
            return false;
        }
    }

    /** Consumes one work tick of fuel for an Oxhauler; other mobs always succeed. */
    public static boolean consumeWorkFuel(Mob mob) {
        return !isOxhauler(mob) || consumeFuel(mob);
    }

}
