/* Stand-in for Minecraft's Items (1.21.1): the vanilla items the code names. */
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = register("air");
    /**
     * These are plain items, without the game's lead and saddle behaviour.
     */
    public static final Item LEAD = register("lead");
    public static final Item SADDLE = register("saddle");

    private Items() {}

    private static Item register(String name) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), new Item(new Item.Properties()));
    }
}
