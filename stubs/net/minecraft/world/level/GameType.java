/* Stand-in for Minecraft's GameType (1.21.1). */
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE
}
