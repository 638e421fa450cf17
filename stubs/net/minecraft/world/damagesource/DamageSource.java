/* Stand-in for Minecraft's DamageSource (1.21.1): only passed along; damage here is just health lost. */
package net.minecraft.world.damagesource;

public class DamageSource {
}
