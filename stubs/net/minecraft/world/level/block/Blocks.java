/* Stand-in for Minecraft's Blocks (1.21.1): the vanilla blocks the code names. */
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class Blocks {
    public static final Block AIR = register("air", Properties.of());
    public static final Block STONE = register("stone", Properties.of());
    public static final Block STONE_BRICKS = register("stone_bricks", Properties.of());
    public static final Block DIRT_PATH = register("dirt_path", Properties.of());
    public static final Block COBBLESTONE = register("cobblestone", Properties.of());
    public static final Block BEDROCK = register("bedrock", Properties.of());
    /**
     * A plain block marked liquid, unlike the game's LiquidBlock, which flows.
     */
    public static final Block WATER = register("water", Properties.of().liquid());
    /** A signal source: its neighbours have a redstone signal. */
    public static final Block REDSTONE_BLOCK = register("redstone_block", Properties.of());

    private Blocks() {}

    private static Block register(String name, Properties properties) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), new Block(properties));
    }
}
