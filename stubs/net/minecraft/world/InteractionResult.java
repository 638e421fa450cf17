/* Stand-in for Minecraft's InteractionResult (1.21.1). */
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, PASS;

    public boolean consumesAction() { return this == SUCCESS; }
}
