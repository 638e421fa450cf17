/* Stand-in for Minecraft's BlockHitResult (1.21.1): where a block was clicked (only the block is kept). */
package net.minecraft.world.phys;

import net.minecraft.core.*;

public class BlockHitResult {
    private final BlockPos blockPos;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside) { this.blockPos = blockPos; }

    public BlockPos getBlockPos() { return blockPos; }
}
