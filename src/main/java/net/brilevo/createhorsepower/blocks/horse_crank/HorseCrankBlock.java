package net.brilevo.createhorsepower.blocks.horse_crank;

import com.simibubi.create.content.kinetics.base.KineticBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.brilevo.createhorsepower.blocks.crank.AbstractHorseCrankBlockEntity;
import net.brilevo.createhorsepower.blocks.crank.HorseCrankInteractions;
import net.brilevo.createhorsepower.registry.BlockRegister;

/**
 * The Horse Crank: a lead used on it attaches a horse leashed to the player; an empty hand (or a lead
 * with nothing to attach) detaches the worker. It turns on the vertical axis, so Create joins a shaft above or
 * below it to the crank's network.
 */
public class HorseCrankBlock extends KineticBlock implements EntityBlock {
    public HorseCrankBlock(Properties properties) {
        super(properties);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return Direction.Axis.Y;
    }

    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        return face.getAxis() == getRotationAxis(state);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HorseCrankTileEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return type == BlockRegister.HORSE_CRANK_BLOCK_ENTITY.get()
                ? (tickLevel, pos, tickState, blockEntity) -> ((AbstractHorseCrankBlockEntity) blockEntity).tick()
                : null;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // An empty hand goes on to useWithoutItem, which detaches; other items keep their own use (placing,
        // wrenching) instead of detaching the worker.
        if (stack.isEmpty()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (!stack.is(Items.LEAD)) return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        return HorseCrankInteractions.attachAt(level, pos, state, player, stack) == HorseCrankInteractions.Outcome.SUCCESS
                ? ItemInteractionResult.SUCCESS : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        return HorseCrankInteractions.detachAt(level, pos, state, player) == HorseCrankInteractions.Outcome.SUCCESS
                ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    /** Breaking or replacing the crank releases its worker and returns its lead before the block entity goes. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof AbstractHorseCrankBlockEntity crank) {
            crank.detachWorker(true);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
