/* Stand-in for Minecraft's ChunkPos (1.21.1): a 16x16 column's coordinates. */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int x, z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public ChunkPos(BlockPos pos) { this(pos.getX() >> 4, pos.getZ() >> 4); }

    public static long asLong(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }

    public BlockPos getWorldPosition() { return new BlockPos(x << 4, 0, z << 4); }

    public long toLong() { return asLong(x, z); }
}
