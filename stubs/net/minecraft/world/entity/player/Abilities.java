/* Stand-in for Minecraft's Abilities (1.21.1): only instabuild (creative: items are not used up). */
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean instabuild;
}
