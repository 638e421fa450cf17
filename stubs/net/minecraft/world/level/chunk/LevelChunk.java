/* Stand-in for Minecraft's LevelChunk (1.21.1): a loaded 16x16 column's blocks (sparse, air left out) and block entities. */
package net.minecraft.world.level.chunk;

import java.util.*;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    /** Non-air blocks; the level reads it to save the chunk. */
    public final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }

    /** Returns the state it replaced. */
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean moved) {
        BlockState old = state.isAir() ? blocks.remove(pos) : blocks.put(pos, state);
        return old == null ? Blocks.AIR.defaultBlockState() : old;
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }
}
