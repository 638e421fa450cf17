/* Stand-in for Create's KineticBlock (1.21.1): a block that takes part in a kinetic network through IRotate. */
package com.simibubi.create.content.kinetics.base;

import net.minecraft.world.level.block.Block;

public abstract class KineticBlock extends Block implements IRotate {
    protected KineticBlock(Properties properties) {
        super(properties);
    }
}
