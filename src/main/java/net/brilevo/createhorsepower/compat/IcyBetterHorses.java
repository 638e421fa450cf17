/*
 * Identifies horses handled by Icy's Better Horses and gates crank attachment and work through
 * that mod's own interfaces, reached by reflection. A mob counts as managed if its registry id is
 * one of the listed breeds in the mod's namespace, or if its class implements IHorseData and
 * BhHorseKind.managed returns true. Reflective lookups are cached per entity class, and unmanaged
 * mobs always pass mayAttach and canWork.
 */
package net.brilevo.createhorsepower.compat;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Reflective integration with Icy's Better Horses. */
public final class IcyBetterHorses {
    public static final String NAMESPACE = "icys-better-horses";
    public static final Set<String> BREEDS = Set.of(
            "icelandic_horse", "friesian_horse", "haflinger_horse", "percheron_horse",
            "shire_horse", "belgian_horse", "clydesdale_horse", "appaloosa_horse",
            "thoroughbred_horse", "american_paint_horse", "andalusian_horse",
            "mustang_horse", "quarter_horse", "arabian_horse", "morgan_horse");

    private IcyBetterHorses() {
    }

    public static boolean isBreed(String id) {
        // "icys-better-horses:shire_horse" has its prefix plus the colon stripped, leaving
        // "shire_horse"; null or another namespace gives false.
        return id != null && id.startsWith(NAMESPACE + ":") &&
                BREEDS.contains(id.substring(NAMESPACE.length() + 1));
    }

    /**
     * An all-null record stands for a class without the interface or a failed lookup.
     */
    private record Api(Class<?> type, Method mayHandle, Method hasCart, Method managed) {
    }

    private static final ClassValue<Api> API = new ClassValue<>() {
        @Override
        protected Api computeValue(Class<?> type) {
            try {
                // Loaded through the entity class's own loader without initializing it; classes
                // that do not implement the interface get the empty record.
                Class<?> api = Class.forName("icy.betterhorses.net.IHorseData", false, type.getClassLoader());
                if (!api.isAssignableFrom(type))
                    return new Api(null, null, null, null);
                return new Api(api, api.getMethod("bh_mayHandle", UUID.class),
                        api.getMethod("bh_hasCartGear"),
                        Class.forName("icy.betterhorses.net.BhHorseKind", false, type.getClassLoader())
                                .getMethod("managed", Entity.class));
            } catch (ClassNotFoundException | NoSuchMethodException | LinkageError ignored) {
                return new Api(null, null, null, null);
            }
        }
    };

    /**
     * A listed breed is managed even without the API. Otherwise, a missing API means unmanaged,
     * and a failed invocation counts as managed, so the stricter checks below apply.
     */
    private static boolean managed(Mob mob, Api api) {
        if (isBreed(BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString()))
            return true;
        if (api.type() == null)
            return false;
        try {
            // The mod's managed check is static, so it is invoked with a null receiver.
            return Boolean.TRUE.equals(api.managed().invoke(null, mob));
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // When the check fails, treat the mob as managed.
            return true;
        }
    }

    public static boolean isManaged(Mob mob) {
        return managed(mob, API.get(mob.getClass()));
    }

    /**
     * Defers to Icy's own handling permission for managed horses.
     */
    public static boolean mayAttach(Mob mob, UUID player) {
        Api api = API.get(mob.getClass());
        if (!managed(mob, api))
            return true;
        // A managed mob without the API is denied, because no permission check can run.
        if (api.type() == null)
            return false;
        try {
            return Boolean.TRUE.equals(api.mayHandle().invoke(mob, player));
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // Deny when the permission check fails.
            return false;
        }
    }

    /** Managed horses work only when not ridden, not wagon-hitched and without cart gear. */
    public static boolean canWork(Mob mob) {
        Api api = API.get(mob.getClass());
        if (!managed(mob, api))
            return true;
        // Riding, carrying a rider or carrying the wagon tag each rule out work before any
        // reflection.
        if (api.type() == null || mob.isPassenger() || mob.isVehicle() ||
                mob.getTags().contains("icys-better-horses:wagon_hitched"))
            return false;
        try {
            // Only an explicit FALSE allows work; null or any other result denies it.
            return Boolean.FALSE.equals(api.hasCart().invoke(mob));
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return false;
        }
    }
}
