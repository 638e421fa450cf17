/* Stand-in for Jade's BlockAccessor (1.21.1): the looked-at block and the data its server providers sent. */
package snownee.jade.api;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class BlockAccessor {
    private final Level level;
    private final BlockPos position;
    private final CompoundTag serverData = new CompoundTag();

    public BlockAccessor(Level level, BlockPos position) {
        this.level = level;
        this.position = position;
    }

    public Block getBlock() { return level.getBlockState(position).getBlock(); }
    public BlockEntity getBlockEntity() { return level.getBlockEntity(position); }
    public CompoundTag getServerData() { return serverData; }
}
