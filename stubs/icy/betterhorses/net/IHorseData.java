/* Stand-in for the optional horse mod's per-horse data interface (mod id "icys-better-horses"): only the
 * members the project calls, the two it reads and the two setters its runs use to set a horse up. */
package icy.betterhorses.net;

import java.util.UUID;

import net.minecraft.world.SimpleContainer;

public interface IHorseData {
    /** Whether this player may handle the horse: anyone while it has no owner, else only the owner. */
    boolean bh_mayHandle(UUID player);

    /** Whether the horse wears cart gear (a non-empty cart slot), which keeps it from other work. */
    boolean bh_hasCartGear();

    void bh_setOwner(UUID owner);

    /** The live gear slots; slot 3 is the cart slot. */
    SimpleContainer bh_getGearContainer();
}
