/* Stand-in for Minecraft's Leashable (1.21.1): an entity a lead can tie to a holder (a player or a fence knot). */
package net.minecraft.world.entity;

import java.util.UUID;

import com.mojang.datafixers.util.Either;

import net.minecraft.core.BlockPos;

public interface Leashable {
    LeashData getLeashData();

    void setLeashData(LeashData data);

    boolean isLeashed();

    Entity getLeashHolder();

    void setLeashedTo(Entity holder, boolean broadcast);

    void dropLeash(boolean broadcast, boolean dropItem);

    /** The holder, or (loaded from a save, until the holder is found again) its UUID or its knot's position. */
    final class LeashData {
        public Entity leashHolder;
        public Either<UUID, BlockPos> delayedLeashInfo;

        LeashData(Entity holder) { leashHolder = holder; }

        LeashData(Either<UUID, BlockPos> delayed) { delayedLeashInfo = delayed; }
    }
}
