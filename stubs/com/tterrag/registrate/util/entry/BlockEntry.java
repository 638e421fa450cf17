/* Stand-in for Registrate's BlockEntry (as Create 1.21.1 uses it): a block and its item, registered on first use. */
package com.tterrag.registrate.util.entry;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BlockEntry<T extends Block> implements Supplier<T> {
    private final ResourceLocation id;
    private final Supplier<T> factory;
    private T block;

    public BlockEntry(ResourceLocation id, Supplier<T> factory) {
        this.id = id;
        this.factory = factory;
    }

    @Override
    public synchronized T get() {
        if (block == null) {
            // Registers on the first get() call, so the vanilla registry must not be frozen yet;
            // Registrate registers during the registry event.
            block = Registry.register(BuiltInRegistries.BLOCK, id, factory.get());
            Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, new Item.Properties()));
        }
        return block;
    }
}
