/*
 * Injects at the head of the optional mod's static wagon-hitch mark method, so it runs ahead of
 * any of that method's own work.
 */
package net.brilevo.createhorsepower.compat.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.brilevo.createhorsepower.compat.IcyHorseDeparture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Releases a horse before Icy marks it as hitched to a wagon. */
@Pseudo
@Mixin(targets = "icy.betterhorses.net.BhWagonHitch", remap = false)
public abstract class IcyWagonHandoffMixin {
    @Inject(method = "mark", at = @At("HEAD"), require = 1, remap = false)
    private static void chp$releaseBeforeWagonHandoff(Mob horse, Entity wagon, CallbackInfo callback) {
        // mark accepts any Mob, so only horse-family mobs are passed on; other mob types reach
        // mark untouched.
        if (horse instanceof AbstractHorse equine) {
            IcyHorseDeparture.release(equine);
        }
    }
}
