/* Stand-in for the optional horse mod's horse management: summon, revival and the respawn of an unloaded
 * horse from its last snapshot. The project injects at the returns of these three methods, so their
 * signatures stay as the mod has them. Records live in memory only: enough for one server run. */
package icy.betterhorses.net;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.horse.AbstractHorse;

public final class HorseManagement {
    /** Whether a command succeeded; public because callers read ok() reflectively. */
    public record Outcome(boolean ok) {}

    /** A removed horse's saved tag with the type to rebuild it from. */
    private record Body(EntityType<?> type, CompoundTag tag) {}

    private static final Map<UUID, Body> DEATHS = new HashMap<>();
    private static final Map<UUID, Body> SNAPSHOTS = new HashMap<>();

    private HorseManagement() {}

    /** Called by a breed horse as it leaves its level: a death is recorded for revival, an unload as a snapshot. */
    static void record(AbstractHorse horse, Entity.RemovalReason reason) {
        if (reason == Entity.RemovalReason.KILLED) {
            SNAPSHOTS.remove(horse.getUUID());
            DEATHS.put(horse.getUUID(), new Body(horse.getType(), horse.saveWithoutId(new CompoundTag())));
        } else if (reason == Entity.RemovalReason.UNLOADED_TO_CHUNK) {
            SNAPSHOTS.put(horse.getUUID(), new Body(horse.getType(), horse.saveWithoutId(new CompoundTag())));
        }
    }

    public static Outcome summonToPlayer(AbstractHorse horse, ServerPlayer player) {
        BlockPos target = player.blockPosition();
        boolean ok = horse.level() == player.level() && HorsePlacement.isSafe(player.level(), target);
        if (ok) horse.moveTo(target, horse.getYRot(), 0.0F);
        return new Outcome(ok);
    }

    /** Rebuilds a dead horse at full health at the player's position; its death record is used up. */
    public static Outcome revive(ServerPlayer player, UUID horseId) {
        Body body = DEATHS.get(horseId);
        boolean ok = body != null && rebuild(body, (ServerLevel) player.level(), player.getX(), player.getY(), player.getZ()) != null;
        if (ok) DEATHS.remove(horseId);
        return new Outcome(ok);
    }

    /** A new body from the last snapshot, or null: no snapshot, the horse is still loaded, or the spot is unsafe. */
    private static AbstractHorse respawnFromSnapshot(MinecraftServer server, UUID horseId, ServerLevel level,
                                                     double x, double y, double z) {
        Body body = SNAPSHOTS.get(horseId);
        if (body == null) return null;
        for (ServerLevel loaded : server.getAllLevels()) {
            if (loaded.getEntity(horseId) != null) return null;
        }
        AbstractHorse horse = rebuild(body, level, x, y, z);
        if (horse != null) SNAPSHOTS.remove(horseId);
        return horse;
    }

    /** The new body keeps the saved UUID; a dead one is healed before it joins, so join listeners see it living. */
    private static AbstractHorse rebuild(Body body, ServerLevel level, double x, double y, double z) {
        if (!HorsePlacement.isSafe(level, BlockPos.containing(x, y, z))
                || !(body.type().create(level) instanceof AbstractHorse horse)) return null;
        horse.load(body.tag());
        if (horse.isDeadOrDying()) horse.setHealth(horse.getMaxHealth());
        horse.moveTo(x, y, z, horse.getYRot(), 0.0F);
        return level.addFreshEntity(horse) ? horse : null;
    }
}
