/* Stand-in for the optional horse mod's horse-kind check: which entities that mod manages. */
package icy.betterhorses.net;

import net.minecraft.world.entity.Entity;

public final class BhHorseKind {
    private BhHorseKind() {}

    /** A horse is managed when it carries the mod's horse data. */
    public static boolean managed(Entity entity) {
        return entity instanceof IHorseData;
    }
}
