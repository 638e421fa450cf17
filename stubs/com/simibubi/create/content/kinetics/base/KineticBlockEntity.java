/* Stand-in for Create's KineticBlockEntity (1.21.1): the speed the block turns at and the stress capacity it
   adds. The network is walked each tick: a block that is no source takes the speed of the first running source
   it is joined to, through neighbours that each have a shaft towards the other, and stops without one. */
package com.simibubi.create.content.kinetics.base;

import java.util.*;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class KineticBlockEntity extends SmartBlockEntity {
    protected float speed;

    public KineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    public float getSpeed() { return speed; }

    public float getGeneratedSpeed() { return 0; }

    public float calculateAddedStressCapacity() { return 0; }

    @Override
    public void tick() {
        super.tick();
        if (!(this instanceof GeneratingKineticBlockEntity)) speed = sourceSpeed();
    }

    private float sourceSpeed() {
        Set<BlockPos> seen = new HashSet<>(Set.of(worldPosition));
        Deque<KineticBlockEntity> queue = new ArrayDeque<>(List.of(this));
        while (!queue.isEmpty()) {
            for (KineticBlockEntity next : queue.poll().joined()) {
                if (!seen.add(next.worldPosition)) continue;
                if (next instanceof GeneratingKineticBlockEntity && next.speed != 0) return next.speed;
                queue.add(next);
            }
        }
        return 0;
    }

    /** The loaded kinetic neighbours this block has a shaft towards and that have one back. */
    private List<KineticBlockEntity> joined() {
        List<KineticBlockEntity> joined = new ArrayList<>();
        if (!(getBlockState().getBlock() instanceof IRotate own)) return joined;
        for (Direction face : Direction.values()) {
            BlockPos other = worldPosition.relative(face);
            if (!own.hasShaftTowards(level, worldPosition, getBlockState(), face) || !level.hasChunkAt(other)) continue;
            BlockState state = level.getBlockState(other);
            if (state.getBlock() instanceof IRotate rotate && rotate.hasShaftTowards(level, other, state, face.getOpposite())
                    && level.getBlockEntity(other) instanceof KineticBlockEntity neighbour) joined.add(neighbour);
        }
        return joined;
    }
}
