/*
 * Binds the Horse Crank block to its registered block entity type; all of its behaviour, including
 * the tick the block's ticker calls, comes from AbstractHorseCrankBlockEntity.
 */
package net.brilevo.createhorsepower.blocks.horse_crank;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.brilevo.createhorsepower.blocks.crank.AbstractHorseCrankBlockEntity;
import net.brilevo.createhorsepower.registry.BlockRegister;

/** The Horse Crank's block entity. */
public class HorseCrankTileEntity extends AbstractHorseCrankBlockEntity {
    public HorseCrankTileEntity(BlockPos pos, BlockState state) {
        super(BlockRegister.HORSE_CRANK_BLOCK_ENTITY.get(), pos, state);
    }
}
