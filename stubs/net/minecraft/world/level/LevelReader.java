/* Stand-in for Minecraft's LevelReader (1.21.1): the read side of a level that Create's IRotate is handed. */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelReader {
    BlockState getBlockState(BlockPos pos);
}
