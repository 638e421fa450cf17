/* Stand-in for Minecraft's Leashable (1.21.1): the leash data of an entity a lead can tie to a holder (a player or a
   fence knot); Mob keeps it. */
package net.minecraft.world.entity;

import java.util.UUID;

import com.mojang.datafixers.util.Either;

import net.minecraft.core.BlockPos;

public interface Leashable {
    /** The holder, or (loaded from a save, until the holder is found again) its UUID or its knot's position. */
    final class LeashData {
        public Entity leashHolder;
        public Either<UUID, BlockPos> delayedLeashInfo;

        LeashData(Entity holder) { leashHolder = holder; }

        LeashData(Either<UUID, BlockPos> delayed) { delayedLeashInfo = delayed; }
    }
}
