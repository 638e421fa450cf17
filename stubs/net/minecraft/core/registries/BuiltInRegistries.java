/* Stand-in for Minecraft's BuiltInRegistries (1.21.1); loading it also registers the vanilla entries (the game's bootstrap). */
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Unlike the game's, these registries are never frozen: Registry.register takes new ids at any
 * time and refuses only duplicates.
 */
public final class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY = new Registry<>(null);
    public static final Registry<Block> BLOCK = add(Registries.BLOCK.location(), ResourceLocation.withDefaultNamespace("air"));
    public static final Registry<Item> ITEM = add(Registries.ITEM.location(), ResourceLocation.withDefaultNamespace("air"));
    public static final Registry<EntityType<?>> ENTITY_TYPE = add(Registries.ENTITY_TYPE.location(), ResourceLocation.withDefaultNamespace("pig"));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(Registries.BLOCK_ENTITY_TYPE.location(), null);

    static {
        for (String name : new String[] {"level.block.Blocks", "item.Items", "entity.EntityType"}) {
            try {
                Class.forName("net.minecraft.world." + name, true, BuiltInRegistries.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private BuiltInRegistries() {}

    private static <T> Registry<T> add(ResourceLocation id, ResourceLocation defaultId) {
        return Registry.register(REGISTRY, id, new Registry<>(defaultId));
    }
}
