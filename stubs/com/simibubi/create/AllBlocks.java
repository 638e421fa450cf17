/* Stand-in for Create's AllBlocks (1.21.1): the Create blocks the project names (the two machines as plain blocks)
   and the shaft. */
package com.simibubi.create;

import com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock;
import com.tterrag.registrate.util.entry.BlockEntry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class AllBlocks {
    public static final BlockEntry<Block> MECHANICAL_PLOUGH = entry("mechanical_plough");
    public static final BlockEntry<Block> MECHANICAL_HARVESTER = entry("mechanical_harvester");
    public static final BlockEntry<ShaftBlock> SHAFT = new BlockEntry<>(ResourceLocation.fromNamespaceAndPath("create", "shaft"),
            () -> new ShaftBlock(BlockBehaviour.Properties.of()));

    private AllBlocks() {
    }

    /**
     * Builds a default-property Block with no movement behaviour, while Create's plough and
     * harvester are their own block classes.
     */
    private static BlockEntry<Block> entry(String name) {
        return new BlockEntry<>(ResourceLocation.fromNamespaceAndPath("create", name),
                () -> new Block(BlockBehaviour.Properties.of()));
    }
}
