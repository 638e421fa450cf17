/* Stand-in for Create's AllBlocks (1.21.1): the two Create blocks the project names, as plain blocks. */
package com.simibubi.create;

import com.tterrag.registrate.util.entry.BlockEntry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class AllBlocks {
    public static final BlockEntry<Block> MECHANICAL_PLOUGH = entry("mechanical_plough");
    public static final BlockEntry<Block> MECHANICAL_HARVESTER = entry("mechanical_harvester");

    private AllBlocks() {
    }

    private static BlockEntry<Block> entry(String name) {
        return new BlockEntry<>(ResourceLocation.fromNamespaceAndPath("create", name),
                () -> new Block(BlockBehaviour.Properties.of()));
    }
}
