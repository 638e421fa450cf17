/* Stand-in for Minecraft's Pig (1.21.1): the entity registry's default entry. */
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.*;
import net.minecraft.world.level.Level;

public class Pig extends AgeableMob {
    public Pig(EntityType<? extends Pig> type, Level level) { super(type, level); }
}
