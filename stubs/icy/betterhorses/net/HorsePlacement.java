/* Stand-in for the optional horse mod's horse placement: a teleport that only lands on a safe spot. The
 * project injects at its returns, so the signature stays as the mod has it. */
package icy.betterhorses.net;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class HorsePlacement {
    private HorsePlacement() {}

    /** Moves the horse to the bottom centre of target and returns true, or moves nothing and returns false. */
    public static boolean teleport(AbstractHorse horse, BlockPos target) {
        if (!isSafe(horse.level(), target)) return false;
        horse.moveTo(target, horse.getYRot(), 0.0F);
        return true;
    }

    /** Safe: solid ground below (not air, no fluid), and free air at the spot and the block above it. */
    static boolean isSafe(Level level, BlockPos pos) {
        BlockState ground = level.getBlockState(pos.below());
        return !ground.isAir() && ground.getFluidState().isEmpty()
                && level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir();
    }
}
