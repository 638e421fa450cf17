/* Stand-in for the optional horse mod's wagon hitch: marking a horse as pulling a wagon. The project injects
 * at the head of mark, so its signature stays as the mod has it. */
package icy.betterhorses.net;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public final class BhWagonHitch {
    /** The tag other mods read to see that the wagon controls this horse. */
    private static final String TAG = "icys-better-horses:wagon_hitched";

    private BhWagonHitch() {}

    /** The wagon itself is not modelled here; only the horse's mark is. */
    public static void mark(Mob horse, Entity wagon) {
        horse.addTag(TAG);
    }
}
