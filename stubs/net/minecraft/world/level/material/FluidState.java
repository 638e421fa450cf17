/* Stand-in for Minecraft's FluidState (1.21.1): only whether a block holds fluid. */
package net.minecraft.world.level.material;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(), WATER = new FluidState();

    private FluidState() {}

    public boolean isEmpty() { return this == EMPTY; }
}
