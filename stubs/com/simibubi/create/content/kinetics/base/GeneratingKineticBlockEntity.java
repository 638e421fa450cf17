/* Stand-in for Create's GeneratingKineticBlockEntity (1.21.1): a source; what it generates is the speed it turns at,
   and the blocks joined to it take that speed. */
package com.simibubi.create.content.kinetics.base;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class GeneratingKineticBlockEntity extends KineticBlockEntity {
    protected GeneratingKineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Re-reads the generated speed after the source changed it. */
    public void updateGeneratedRotation() {
        speed = getGeneratedSpeed();
        setChanged();
    }
}
