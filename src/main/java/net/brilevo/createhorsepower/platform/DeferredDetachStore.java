package net.brilevo.createhorsepower.platform;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Detach decisions that could not be applied because the worker's body was not loaded, kept per
 * level and worker UUID until that body is handled. Weak keys let an unloaded level's entries go.
 */
public final class DeferredDetachStore {
    /**
     * A detach the crank at {@code pos} (instance {@code crankUuid}) owes the worker; {@code dropLead}
     * says whether its lead and attachment item are still to be returned.
     */
    public record Entry(BlockPos pos, UUID crankUuid, boolean dropLead) {
        public boolean matches(BlockPos pos, UUID crankUuid) {
            return this.pos.equals(pos) && this.crankUuid.equals(crankUuid);
        }
    }

    private final Map<Level, Map<UUID, Entry>> entries = new WeakHashMap<>();

    public synchronized Entry get(Level level, UUID worker) {
        Map<UUID, Entry> forLevel = entries.get(level);
        return forLevel == null ? null : forLevel.get(worker);
    }

    public synchronized void put(Level level, UUID worker, Entry entry) {
        entries.computeIfAbsent(level, key -> new HashMap<>()).put(worker, entry);
    }

    public synchronized Entry remove(Level level, UUID worker) {
        Map<UUID, Entry> forLevel = entries.get(level);
        return forLevel == null ? null : forLevel.remove(worker);
    }

    /**
     * A settled no-drop entry for this exact crank wins over any later request to drop: its items
     * were already returned (or deliberately kept) once, so an old crank state must not return them
     * again. Entries of other cranks do not bind this one.
     */
    public static boolean effectiveDropPolicy(Entry existing, BlockPos pos, UUID crankUuid, boolean requested) {
        return (existing == null || !existing.matches(pos, crankUuid) || existing.dropLead()) && requested;
    }
}
