package net.brilevo.createhorsepower.compat.mixin;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels the oxhauler soundscape on the logical server, so its client audio
 * only runs on the client.
 */
@Pseudo
@Mixin(targets = "net.dshbwlto.createbionics.entity.custom.OxhaulerEntity", remap = false)
public abstract class BionicsOxhaulerSoundscapeMixin {
    /**
     * require = 1 fails loading if playSoundScape is missing; IcyMixinPlugin checks this method
     * exists before applying.
     */
    @Inject(method = "playSoundScape", at = @At("HEAD"), cancellable = true, require = 1, remap = false)
    private void chp$skipClientAudioOnLogicalServer(int radius, int height, CallbackInfo ci) {
        // On a server level the method returns at HEAD, so none of its audio code runs there.
        if (!((Entity) (Object) this).level().isClientSide()) {
            ci.cancel();
        }
    }
}
