/* Stand-in for Minecraft's Cow (1.21.1). */
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.*;
import net.minecraft.world.level.Level;

/**
 * Default stats here, while the game's cow has 10 health and 0.2 speed.
 */
public class Cow extends AgeableMob {
    public Cow(EntityType<? extends Cow> type, Level level) { super(type, level); }
}
