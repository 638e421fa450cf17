/* Stand-in for Minecraft's LeashFenceKnotEntity (1.21.1): the knot a lead is tied to at a block. As in the game, it
   checks every 100 ticks that its block is in #minecraft:fences and is discarded otherwise, so its leashes break. */
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.*;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class LeashFenceKnotEntity extends Entity {
    private int checkInterval;

    public LeashFenceKnotEntity(EntityType<? extends LeashFenceKnotEntity> type, Level level) { super(type, level); }

    @Override
    public void tick() {
        if (checkInterval++ < 100) return;
        checkInterval = 0;
        if (!level().getBlockState(getPos()).is(BlockTags.FENCES)) discard();
    }

    /** The block it is tied at. */
    public BlockPos getPos() { return blockPosition(); }

    /** The knot at pos, or a new one added to the level. */
    public static LeashFenceKnotEntity getOrCreateKnot(Level level, BlockPos pos) {
        for (LeashFenceKnotEntity knot : level.getEntitiesOfClass(LeashFenceKnotEntity.class, new AABB(pos).inflate(1)))
            if (knot.getPos().equals(pos)) return knot;
        LeashFenceKnotEntity knot = new LeashFenceKnotEntity(EntityType.LEASH_KNOT, level);
        knot.moveTo(pos, 0, 0);
        level.addFreshEntity(knot);
        return knot;
    }
}
