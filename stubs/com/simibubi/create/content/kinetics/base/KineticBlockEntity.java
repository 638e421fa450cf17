/* Stand-in for Create's KineticBlockEntity (1.21.1): the speed the block turns at and the stress capacity it
   adds; there is no kinetic network. */
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class KineticBlockEntity extends SmartBlockEntity {
    protected float speed;

    protected KineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    public float getSpeed() { return speed; }

    public float getGeneratedSpeed() { return 0; }

    public float calculateAddedStressCapacity() { return 0; }
}
