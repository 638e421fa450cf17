/* Stand-in for Create's ShaftBlock (1.21.1): a vertical shaft only, with a plain kinetic block entity that turns
   while it is joined to a running source. */
package com.simibubi.create.content.kinetics.simpleRelays;

import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.BlockState;

public class ShaftBlock extends KineticBlock implements EntityBlock {
    /**
     * Built with no valid blocks and never registered, unlike Create's registered shaft block
     * entity type.
     */
    private static final BlockEntityType<KineticBlockEntity> TYPE = BlockEntityType.Builder
            .<KineticBlockEntity>of((pos, state) -> new KineticBlockEntity(ShaftBlock.TYPE, pos, state)).build(null);

    public ShaftBlock(Properties properties) {
        super(properties);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return Direction.Axis.Y;
    }

    /**
     * Faces along Y only, whatever the state, while Create's shaft follows its axis property.
     */
    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        return face.getAxis() == Direction.Axis.Y;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return TYPE.create(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return (tickLevel, pos, tickState, blockEntity) -> ((KineticBlockEntity) blockEntity).tick();
    }
}
