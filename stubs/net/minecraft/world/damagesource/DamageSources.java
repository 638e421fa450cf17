/* Stand-in for Minecraft's DamageSources (1.21.1): the level's damage source factory. */
package net.minecraft.world.damagesource;

public class DamageSources {
    private final DamageSource genericKill = new DamageSource();

    public DamageSource genericKill() { return genericKill; }
}
