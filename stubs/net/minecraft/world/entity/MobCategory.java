/* Stand-in for Minecraft's MobCategory (1.21.1). */
package net.minecraft.world.entity;

public enum MobCategory {
    CREATURE, MISC
}
